/*
 * Takes every long click as handled, doing nothing else with it.
 */
package com.prinono.studio.editor

import android.view.View

internal object AddRecoverTextStickerLongClickListener : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
