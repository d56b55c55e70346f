/*
 * Unchecked, so callers of DateUtils need not declare it; the tests expect it when a dateTime
 * lacks its offset.
 */
package com.altetra.common.utils;

/**
 * Run-time exception thrown by {@link DateUtils} when a date or dateTime cannot be handled.
 */
public class DateFormatException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DateFormatException(String message) {
		super(message);
	}
}
