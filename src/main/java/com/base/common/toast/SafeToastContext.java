/*
 * Wraps a Context so that a window manager obtained through its application context swallows
 * failures in addView. getApplicationContext returns a fresh ApplicationContextWrapper. Its
 * getSystemService hands out a fresh WindowManagerWrapper for WINDOW_SERVICE and the normal
 * service for any other name. A BadTokenException from addView is passed, along with the toast
 * given to the constructor, to the listener set by setBadTokenListener. That listener must be set
 * before the view is added, or it is not called.
 */
package com.base.common.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Region;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

final class SafeToastContext extends ContextWrapper {

    private Toast toast;
    private BadTokenListener badTokenListener;

    SafeToastContext(Context base, Toast toast) {
        super(base);

        this.toast = toast;
    }

    void setBadTokenListener(BadTokenListener badTokenListener) {
        this.badTokenListener = badTokenListener;
    }

    @Override
    public Context getApplicationContext() {
        return new ApplicationContextWrapper(getBaseContext().getApplicationContext());
    }

    private final class ApplicationContextWrapper extends ContextWrapper {

        private ApplicationContextWrapper(Context base) {
            super(base);
        }

        /**
         * Only WINDOW_SERVICE is replaced, and each request builds a new wrapper around the real
         * window manager.
         */
        @Override
        public Object getSystemService(String name) {
            if (Context.WINDOW_SERVICE.equals(name)) {
                return new WindowManagerWrapper((WindowManager) getBaseContext().getSystemService(name));
            }

            return super.getSystemService(name);
        }
    }

    private final class WindowManagerWrapper implements WindowManager {

        private final WindowManager windowManager;

        private WindowManagerWrapper(WindowManager windowManager) {
            this.windowManager = windowManager;
        }

        @Override
        public Display getDefaultDisplay() {
            return windowManager.getDefaultDisplay();
        }

        @Override
        public void removeViewImmediate(View view) {
            windowManager.removeViewImmediate(view);
        }

        /**
         * A BadTokenException goes to the listener if one is set, and any other Throwable is
         * dropped. So addView never throws, and the view is simply not shown. The other methods
         * pass straight through, so their exceptions still reach the caller.
         */
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            try {
                windowManager.addView(view, params);
            } catch (BadTokenException e) {
                if (badTokenListener != null) {
                    badTokenListener.onBadToken(toast);
                }
            } catch (Throwable t) {
                // Ignored
            }
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            windowManager.updateViewLayout(view, params);
        }

        @Override
        public void removeView(View view) {
            windowManager.removeView(view);
        }

        @Override
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            windowManager.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        // hidden in the SDK, but abstract in the framework that the build compiles against
        public Region getCurrentImeTouchRegion() {
            return windowManager.getCurrentImeTouchRegion();
        }
    }
}
