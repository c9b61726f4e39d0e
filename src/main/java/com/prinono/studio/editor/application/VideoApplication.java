/*
 * Application subclass with no overrides, so it adds no behavior to the platform default.
 */
package com.prinono.studio.editor.application;

import android.app.Application;

public class VideoApplication extends Application {
}
