/*
 * Reports each long click as handled and performs no further action.
 */
package com.prinono.studio.editor

import android.view.View

internal object AddTextStickerLongClickListener : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
