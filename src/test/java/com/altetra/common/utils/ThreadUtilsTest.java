/*
 * Checks that ThreadUtils.sleep waits at least the given milliseconds. When the thread is already
 * interrupted, it must return early and leave the interrupt flag cleared.
 */
package com.altetra.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThreadUtilsTest {
	@Test
	public void sleepsAndSwallowsAnInterrupt() {
		long start = System.nanoTime();
		ThreadUtils.sleep(50);
		assertTrue(System.nanoTime() - start >= 50000000L);

		Thread.currentThread().interrupt();
		start = System.nanoTime();
		ThreadUtils.sleep(60000);
		assertTrue(System.nanoTime() - start < 10000000000L);
		assertFalse(Thread.currentThread().isInterrupted());
	}
}
