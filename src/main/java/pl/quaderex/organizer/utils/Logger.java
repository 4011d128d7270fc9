/*
 * Logging facade with error, info, debug, verbose and warning levels; every method body is empty,
 * so calls discard their tag, message and throwable and produce no output.
 */
package pl.quaderex.organizer.utils;

public class Logger {


	public static void e(String tag, String message) {
	}

	public static void e(String tag, String message, Throwable pThrowable) {
	}

	public static void i(String tag, String message) {
	}

	public static void i(String tag, String message, Throwable pThrowable) {
	}

	public static void d(String tag, String message) {
	}

	public static void d(String tag, String message, Throwable pThrowable) {
	}

	public static void v(String tag, String message) {
	}

	public static void w(String tag, String message) {
	}

	public static void w(String tag, String message, Throwable pThrowable) {
	}
}
