/*
 * Walks getCause down to the deepest throwable and stops at one that is its own cause. For a
 * RuntimeException wrapping IllegalStateException("root cause") it returns "root cause"; a cause
 * without a message yields its class name.
 */
package org.brisarex.android.util;

/**
 * 异常工具
 */
public class ThrowableUtil {

	/**
	 * 取最底层原因的消息，没有消息时取其类名
	 */
	public static String getCauseMessage(Throwable ex) {
		Throwable cause = ex;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName();
	}
}
