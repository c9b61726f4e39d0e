/*
 * Closes the dialog it was created with whenever its view is clicked.
 */
package com.prinono.studio.editor

import android.app.Dialog
import android.view.View

internal class EditFxTrimDialogClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
