/*
 * Builds log messages with String.format, so the format string must match its args, and passes
 * each result to log(String).
 */
package me.torrenor.papagame.util;

public class LogUtil {
    private static final String TAG = "WeMatch";

	public static void log(String tag, String msg) {
    }

    public static void log(String msg) {
    }

    public static void logFormat(String formatter, Object... args) {
		String message = String.format(formatter, args);

		log(message);
	}
}
