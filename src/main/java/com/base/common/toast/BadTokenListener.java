/*
 * Receives the toast whose window add failed with a BadTokenException.
 */
package com.base.common.toast;

import android.widget.Toast;

public interface BadTokenListener{
    public void onBadToken(Toast toast);
}
