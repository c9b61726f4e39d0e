/*
 * Callback that receives a measured soft-keyboard height together with the current orientation.
 */
package com.prinono.studio.editor.util;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int keyboardHeight, int orientation);
}
