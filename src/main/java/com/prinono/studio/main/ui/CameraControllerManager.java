/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package com.prinono.studio.main.ui;

public class CameraControllerManager {
}
