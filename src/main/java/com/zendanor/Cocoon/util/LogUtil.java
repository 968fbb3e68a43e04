/*
 * Wraps android.util.Log so that each message is tagged with the simple class name of the calling
 * code and prefixed with its method name and line, all taken from the current thread's stack
 * trace. The level methods feed into log, which drops levels above LOGLEVEL and picks the matching
 * Log call. IN and OUT write verbose markers for entering and leaving a method. The format helpers
 * build "name:value" style strings to pass as messages.
 */
package com.zendanor.Cocoon.util;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class LogUtil {
	/**
	 * The depth at which log finds its caller. IN and OUT use one frame less because code calls
	 * them directly, while log is reached through a level method such as d.
	 */
	private static final int STARTINDEX = 4; // index of Stack trace array used as log id

	private static final int LOG_LEVEL_NONE    = 0;
	private static final int LOG_LEVEL_ERR     = 1;
	private static final int LOG_LEVEL_WARN    = 2;
	private static final int LOG_LEVEL_INFO    = 3;
	private static final int LOG_LEVEL_DBG     = 4;
	private static final int LOG_LEVEL_VERBOSE = 5;

	/**
	 * The highest level that is printed; at the verbose level every call passes the filter in log.
	 */
	private static final int LOGLEVEL = LOG_LEVEL_VERBOSE;

    private static final StackTraceElement NULL_STACKTRACEELEMENT
        = new StackTraceElement("", "", "", 0);

// Constructor as private -> disallow to create instances of this class
	private LogUtil() {
	}

	public static void e(String msg) {
		log(LOG_LEVEL_ERR, msg, null);
	}
	public static void e(String msg, Throwable tr) {
		log(LOG_LEVEL_ERR, msg, tr);
	}

	public static void w(String msg) {
		log(LOG_LEVEL_WARN, msg , null);
	}
	public static void w(String msg, Throwable tr) {
		log(LOG_LEVEL_WARN, msg, tr);
	}

	public static void i(String msg) {
		log(LOG_LEVEL_INFO, msg , null);
	}

	public static void d(String msg) {
		log(LOG_LEVEL_DBG, msg , null);
	}
	public static void v(String msg) {
		log(LOG_LEVEL_VERBOSE, msg , null);
	}


	public static void IN(final String... values) {
		final StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		// Reads the frame one shallower than log does, because IN is called straight from the
		// method being traced.
		StackTraceElement elem = (stacktrace.length > (STARTINDEX - 1))
                            ? stacktrace[STARTINDEX - 1]
                            : NULL_STACKTRACEELEMENT;

		final String logId = extractClassName(elem.getClassName());
		final String methodName = elem.getMethodName();
		final int line = elem.getLineNumber();

		final StringBuilder sb = new StringBuilder();
		if (values != null && values.length > 0) {
			sb.append(":");
			for (final String value : values) {
				sb.append(" ");
				sb.append(value);
			}
		}
		Log.v(logId, "[IN]" + methodName + " (line " + line + ")" + sb.toString());
	}

	public static void OUT() {
		final StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		StackTraceElement elem = (stacktrace.length > (STARTINDEX - 1))
                            ? stacktrace[STARTINDEX - 1]
                            : NULL_STACKTRACEELEMENT;

		final String logId = extractClassName(elem.getClassName());
		final String methodName = elem.getMethodName();
		final int line = elem.getLineNumber();

		Log.v(logId, "[OUT]" + methodName + " (line " + line + ")");
	}

	private static void log(final int level, final String msg, final Throwable tr) {
		final StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		StackTraceElement elem = (stacktrace.length > STARTINDEX)
                            ? stacktrace[STARTINDEX]
                            : NULL_STACKTRACEELEMENT;

		final String logId = extractClassName(elem.getClassName());
		final String methodName = elem.getMethodName();
		final int line = elem.getLineNumber();

		// The caller's frame is looked up before this check, so filtered calls still pay for the
		// stack walk.
		if (level > LOGLEVEL) return;
		final String message = "[" + methodName + " (line " + line + ")] : " + msg;
		switch(level) {
		case LOG_LEVEL_VERBOSE:
                        Log.v(logId, message);
			break;
		case LOG_LEVEL_DBG:
                        Log.d(logId, message);
			break;
		case LOG_LEVEL_INFO:
                        Log.i(logId, message);
			break;
		case LOG_LEVEL_WARN:
			// Only the warn and error levels attach the throwable; the other level methods have no
			// overload that passes one.
			if (tr == null) Log.w(logId, message);
			else Log.w(logId, message, tr);
			break;
		case LOG_LEVEL_ERR:
			if (tr == null) Log.e(logId, message);
			else Log.e(logId, message, tr);
			break;
		}
	}

	private static String extractClassName(String className) {
		// Keeps the text after the last dot, so "java.lang.String" becomes "String"; a name with
		// no dot is returned unchanged.
		final int index = className.lastIndexOf('.');
		if (index < 0) return className;
		return className.substring(index + 1);
	}

	public static String formatInt(String valueName, int value) {
		return valueName + ":" + value;
	}

	public static String formatLong(String valueName, long value) {
		return valueName + ":" + value;
	}

	public static String formatFloat(String valueName, float value) {
		return valueName + ":" + value;
	}

	/**
	 * Maps the three View visibility constants to their names; any other value, such as 5, gives
	 * "unknown[5]".
	 */
	public static String formatViewVisible(String valueName, int visibility) {
		String result = null;
		switch (visibility) {
		case View.VISIBLE:
			result = "View.VISIBLE";
		break;
		case View.INVISIBLE:
			result = "View.INVISIBLE";
		break;
		case View.GONE:
			result ="View.GONE";
		break;
		default:
			result = "unknown[" + visibility + "]";
		break;
		}
		return valueName + ":" + result;
	}

	/**
	 * Only down, move and up are named. ACTION_CANCEL (3), or an action carrying pointer-index
	 * bits, falls to "unknown(...)".
	 */
	public static String formatMotionEventAction(int action) {
		String result = null;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			result = "MotionEvent.ACTION_DOWN";
			break;
		case MotionEvent.ACTION_MOVE:
			result = "MotionEvent.ACTION_MOVE";
			break;
		case MotionEvent.ACTION_UP:
			result = "MotionEvent.ACTION_UP";
			break;
		default:
			result = "unknown(" + action + ")";
			break;
		}
		return "event.getAction():" + result;
	}

	public static String formatObject(String valueName, Object obj) {
		final String str;
		// For null, String.valueOf returns "null", so the result reads "name (null)".
		if (obj == null) {
			str = String.valueOf(obj);
		} else {
			str = obj.toString();
		}
		return valueName + " (" + str + ")";
	}

	public static String formatObject(Object obj) {
		final String str;
		if (obj == null) {
			str = String.valueOf(obj);
		} else {
			str = obj.toString();
		}
		return " (" + str + ")";
	}

	public static String formatBoolean(String valueName, boolean on) {
		return valueName + " is: " + on;
	}
}
