/*
 * Sleeps the given milliseconds; an interruption just ends the sleep early.
 */
package com.altetra.common.utils;

public class ThreadUtils {
	public static void sleep(long sleepTime) {
		try {
			Thread.sleep(sleepTime, 0);
		} catch (InterruptedException e) {
		}
	}
}
