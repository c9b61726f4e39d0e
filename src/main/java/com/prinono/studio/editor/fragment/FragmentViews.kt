package com.prinono.studio.editor.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's view, which must exist (as the support library's later requireView gives it):
 * the panels look their controls up in it.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")
