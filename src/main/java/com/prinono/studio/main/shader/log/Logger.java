/*
 * Empty logger type with no state or behaviour of its own.
 */
package com.prinono.studio.main.shader.log;

public class Logger {
}
