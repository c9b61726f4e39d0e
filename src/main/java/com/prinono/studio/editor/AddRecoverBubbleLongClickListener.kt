/*
 * Consumes every long click on its view, with no other effect.
 */
package com.prinono.studio.editor

import android.view.View

internal object AddRecoverBubbleLongClickListener : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
