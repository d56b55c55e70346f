package com.altetra.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Utility class for handling Dates, Times, TimeZone, etc. Using {@link DateUtils} is much easier than using both {@link Date} and {@link Calendar}.
 * 
 */
public class DateUtils {

	private static String DATE_FORMAT = "yyyy-MM-dd";
	private static String TIME_FORMAT = "HH:mm:ss.SSS";
	private static String GENERAL_TZ_FORMAT = "z";
	private static String RFC_822_TZ_FORMAT = "Z";
	private static String ISO_8601_TZ_FORMAT = "XXX";

	// a = AM/PM
	// HH 24 hour format
	// h 12 hour format (needs a)

	private static String XML_DATE_TIME_FORMAT = DATE_FORMAT + "'T'" + TIME_FORMAT + ISO_8601_TZ_FORMAT;
	/**
	 * The offset follows the date directly, with no time part, e.g. "...-..-..+07:00".
	 */
	private static String XML_DATE_FORMAT = DATE_FORMAT + ISO_8601_TZ_FORMAT;

	private static DatatypeFactory factory = null;

	private static SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
	/**
	 * ThreadLocal because SimpleDateFormat keeps mutable parse state. Each thread gets its own
	 * formatter.
	 */
	private static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(XML_DATE_FORMAT, Locale.ROOT);
		}
	};

	private static ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(XML_DATE_TIME_FORMAT, Locale.ROOT);
		}
	};

	/**
	 * Captured at class load. A later TimeZone.setDefault does not change the offset added here.
	 */
	private static TimeZone defaultTimeZone = TimeZone.getDefault();

	static {
		try {
			// If creation fails, factory stays null and every XMLGregorianCalendar method here
			// throws NullPointerException.
			factory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}
	}

	public static String getCurrentDateTime() {
		return getDateTime(new Date());
	}

	public static String getDateTime(Date date) {
		return dateTimeFormat.get().format(date);
	}

	public static String getCurrentDate() {
		return dateFormat.get().format(new Date());
	}

	public static XMLGregorianCalendar getCurrentXMLGregorianCalendar() {
		return factory.newXMLGregorianCalendar(getCurrentDateTime());
	}

	public static XMLGregorianCalendar createXMLGregorianCalendar(Date date) {
		return factory.newXMLGregorianCalendar(getDateTime(date));
	}

	/**
	 * Create XMLGregorian object with given dateTime parameter with default
	 * time zone if dateTime is not specify time zone. The dateTime contain date
	 * part only must have TimeZone If not, the default this is Timezone.Default
	 * 
	 * @param xmlDateTime
	 * @return
	 */
	public static XMLGregorianCalendar createXMLGregorianCalendar(String xmlDateTime) {
		XMLGregorianCalendar xmlCalendar = factory.newXMLGregorianCalendar(xmlDateTime);
		if (xmlCalendar.getTimezone() == DatatypeConstants.FIELD_UNDEFINED) {
			// The raw offset ignores daylight saving. Converted to minutes, +07:00 is 25200000 /
			// 60000 = 420.
			xmlCalendar.setTimezone(defaultTimeZone.getRawOffset() / 60000);
		}
		return xmlCalendar;
	}

	/**
	 * Parse the given string and return the {@link Date} object. Throws run-time exception if there is any issue parsing the String.
	 * 
	 * @param xmlDate
	 *            The string to be parsed
	 * @return the {@link Date} object parsed from the String
	 */
	public static Date parseXMLDate(String xmlDate) {
		XMLGregorianCalendar xmlCalendar = factory.newXMLGregorianCalendar(xmlDate);
		// Text without an offset is read in the JVM default zone.
		return xmlCalendar.toGregorianCalendar().getTime();
	}

	/**
	 * Parse the given string and return the {@link Calendar} object. Throws run-time exception if there is any issue parsing the String. The timezone field must
	 * be specified.
	 * 
	 * @param xmlDateTime
	 *            The string to be parsed
	 * @return the {@link Calendar} object parsed from the String. This is a {@link GregorianCalendar} object.
	 */
	public static Calendar parseXMLDateTimeTZRequired(String xmlDateTime) {
		XMLGregorianCalendar xmlCalendar = factory.newXMLGregorianCalendar(xmlDateTime);
		if (xmlCalendar.getTimezone() == DatatypeConstants.FIELD_UNDEFINED) {
			throw new DateFormatException("Unable to parse dateTime, must specify TimeZone: " + xmlDateTime);
		}
		return xmlCalendar.toGregorianCalendar();
	}

	public static String toXMLDateTimeFormat(Calendar cal) {
		// Only a null zone is rejected. The output uses the formatter's zone, the JVM default at
		// first use in this thread, not the zone of cal.
		if (cal.getTimeZone() == null) {
			throw new DateFormatException("Unable to convert calendar, must specify a TimeZone: " + cal.toString());
		}

		return dateTimeFormat.get().format(cal.getTime());
	}

	public static String toXMLDateFormat(Date date) {
		return dateFormat.get().format(date);
	}

	public static Date createDate(String dateText) throws ParseException {
		// The text must carry an offset, e.g. "+07:00". Without one, ParseException is thrown.
		return dateFormat.get().parse(dateText);
	}

	public static void main(String[] args) {
		System.out.println(getCurrentDateTime());
		System.out.println(getCurrentDate());
		System.out.println(toXMLDateTimeFormat(parseXMLDateTimeTZRequired("2014-08-16T18:09:40.223+07:00")));
	}
}
