/*
 * Consumes every long click on its view without doing anything else.
 */
package com.prinono.studio.editor

import android.view.View

internal object AddBubbleLongClickListener : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
