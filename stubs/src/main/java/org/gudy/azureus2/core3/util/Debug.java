/* Stand-in for the host client (not the real host): reports problems on the error stream. */
package org.gudy.azureus2.core3.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Debug
{
	public static void out(String text) {
		System.err.println("DEBUG: " + text + " [" + getCompressedStackTrace(3) + "]");
	}

	public static void out(Throwable e) {
		out("", e);
	}

	public static void out(String text, Throwable e) {
		System.err.println("DEBUG: " + text + " " + getStackTrace(e));
	}

	public static void printStackTrace(Throwable e) {
		out(e);
	}

	public static String getCompressedStackTrace() {
		return getCompressedStackTrace(10);
	}

	/**
	 * The callers above this one, at most depth of them, as "Class::method:line" joined by ",".
	 */
	public static String getCompressedStackTrace(int depth) {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		StringBuilder sb = new StringBuilder();
		for (int i = 2; i < trace.length && i < depth + 2; i++) {
			StackTraceElement e = trace[i];
			String cls = e.getClassName();
			sb.append(sb.length() == 0 ? "" : ",").append(cls.substring(cls.lastIndexOf('.') + 1))
					.append("::").append(e.getMethodName()).append(':').append(e.getLineNumber());
		}
		return sb.toString();
	}

	public static String getStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * The messages of the exception and its causes, joined by ", "; the class name where a
	 * message is missing.
	 */
	public static String getNestedExceptionMessage(Throwable e) {
		StringBuilder sb = new StringBuilder();
		for (Throwable t = e; t != null; t = t.getCause()) {
			String msg = t.getMessage();
			if (msg == null || msg.length() == 0) {
				msg = t.getClass().getSimpleName();
			}
			if (sb.indexOf(msg) < 0) {
				sb.append(sb.length() == 0 ? "" : ", ").append(msg);
			}
		}
		return sb.toString();
	}
}
