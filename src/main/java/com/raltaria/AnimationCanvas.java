/*
 * Declares a public class in this package with no fields or methods.
 */
package com.raltaria;

public class AnimationCanvas {
}
