/*
 * Hands out a new Logger instance on every call, with nothing cached.
 */
package com.prinono.studio.main.shader.log;

public class LoggerFactory {

	public static Logger createLogger() {
		return new Logger();
	}

}
