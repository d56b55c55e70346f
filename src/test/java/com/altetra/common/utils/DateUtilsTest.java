/*
 * Checks DateUtils' XML date and dateTime text in both directions, against the fixed instant
 * SAMPLE and against the current time. Written text is matched by patterns that require an offset
 * and, for a dateTime, exactly three fraction digits. The text is then parsed back and compared by
 * milliseconds.
 */
package com.altetra.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.Test;

/**
 * Holds in any time zone: written text is checked by its form and read back to the same instant.
 */
public class DateUtilsTest {
	static final String OFFSET = "(Z|[+-]\\d\\d:\\d\\d)";
	static final String DATE = "\\d{4}-\\d\\d-\\d\\d" + OFFSET;
	static final String DATE_TIME = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}" + OFFSET;
	/** 2014-08-16T18:09:40.223+07:00 */
	static final long SAMPLE = 1408187380223L;

	@Test
	public void writesXMLDateAndDateTimeText() throws Exception {
		assertTrue(DateUtils.getCurrentDateTime().matches(DATE_TIME));
		assertTrue(DateUtils.getCurrentDate().matches(DATE));
		String dateTime = DateUtils.getDateTime(new Date(SAMPLE));
		assertTrue(dateTime, dateTime.matches(DATE_TIME));
		// Round trip: reading the written text must give back the same millisecond.
		assertEquals(SAMPLE, DateUtils.parseXMLDateTimeTZRequired(dateTime).getTimeInMillis());
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
		calendar.setTimeInMillis(SAMPLE);
		// A calendar in +07:00 holding the same instant must produce the same text as getDateTime.
		assertEquals(dateTime, DateUtils.toXMLDateTimeFormat(calendar));
		String date = DateUtils.toXMLDateFormat(new Date(SAMPLE));
		assertTrue(date, date.matches(DATE));
		// Parsing the written date with createDate and writing it again must reproduce the same
		// text.
		assertEquals(date, DateUtils.toXMLDateFormat(DateUtils.createDate(date)));
	}

	@Test
	public void buildsXMLGregorianCalendars() {
		XMLGregorianCalendar now = DateUtils.getCurrentXMLGregorianCalendar();
		// The current calendar may differ from the clock by at most one minute.
		assertTrue(Math.abs(now.toGregorianCalendar().getTimeInMillis() - System.currentTimeMillis()) < 60000);
		assertEquals(SAMPLE, DateUtils.createXMLGregorianCalendar(new Date(SAMPLE)).toGregorianCalendar().getTimeInMillis());
		// The +07:00 offset is kept as 420 minutes, that is 7 times 60.
		assertEquals(420, DateUtils.createXMLGregorianCalendar("2014-08-16T18:09:40.223+07:00").getTimezone());
		// With no offset in the text, the default zone's raw offset in minutes is used, so
		// daylight saving is not counted.
		assertEquals(TimeZone.getDefault().getRawOffset() / 60000,
				DateUtils.createXMLGregorianCalendar("2014-08-16T18:09:40.223").getTimezone());
	}

	@Test
	public void readsXMLDateAndDateTimeText() throws Exception {
		// Midnight at +07:00 is SAMPLE minus 18:09:40.223, or 65,380,223 ms, giving 1408122000000.
		assertEquals(1408122000000L, DateUtils.parseXMLDate("2014-08-16+07:00").getTime());
		assertEquals(SAMPLE, DateUtils.parseXMLDateTimeTZRequired("2014-08-16T18:09:40.223+07:00").getTimeInMillis());
		assertEquals(1408122000000L, DateUtils.createDate("2014-08-16+07:00").getTime());
		// Without an offset, the dateTime reader throws the unchecked DateFormatException, while
		// createDate throws the checked ParseException.
		try {
			DateUtils.parseXMLDateTimeTZRequired("2014-08-16T18:09:40.223");
			fail();
		} catch (DateFormatException e) {
		}
		try {
			DateUtils.createDate("2014-08-16");
			fail();
		} catch (ParseException e) {
		}
	}

	@Test
	public void mainPrintsTodayNowAndTheSample() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true));
			DateUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The split accepts both \n and \r\n line ends; main prints the current dateTime, the
		// current date, then SAMPLE's dateTime.
		String[] lines = printed.toString().trim().split("\\r?\\n");
		assertEquals(3, lines.length);
		assertTrue(lines[0].matches(DATE_TIME));
		assertTrue(lines[1].matches(DATE));
		assertEquals(SAMPLE, DateUtils.parseXMLDateTimeTZRequired(lines[2]).getTimeInMillis());
	}
}
