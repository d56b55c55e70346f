/*
 * Checks ISOUtilManager's country and language lookups in both directions and the sizes of its six
 * maps. An unknown code or name comes back unchanged rather than as null. Also checks that
 * ResourceUtil finds a bundled resource by name and gives null for an absent one.
 */
package com.altetra.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ISOUtilManagerTest {
	@Test
	public void looksUpCodesBothWays() {
		ISOUtilManager manager = ISOUtilManager.getInstance();
		assertEquals("704", manager.getISO3166_1Numeric3CountryCode("VN"));
		assertEquals("VN", manager.getISO3166_1Alpha2CountryCode("704"));
		assertEquals("704", manager.getISO3166_2AlphaDescToNumeric3Map("Viet Nam"));
		assertEquals("Viet Nam", manager.getISO3166_2Numeric3ToAlphaDescMap("704"));
		assertEquals("en", manager.getISO639_1LanguageCode("English"));
		assertEquals("English", manager.getISO639_1LanguageName("en"));
		// Both directions of each table hold the same count, 249 countries and 184 languages, so
		// no key repeats in either direction.
		assertEquals(249, manager.getISO3166_1Alpha2ToNumeric3Map().size());
		assertEquals(249, manager.getISO3166_1Numeric3ToAlpha2Map().size());
		assertEquals(249, manager.getISO3166_2AlphaDescToNumeric3Map().size());
		assertEquals(249, manager.getISO3166_2Numeric3ToAlphaDescMap().size());
		assertEquals(184, manager.getISO639_1LanguageCodeToLanguageNameMap().size());
		assertEquals(184, manager.getISO639_1LanguageNameToLanguageCodeMap().size());

		assertEquals("XX", manager.getISO3166_1Numeric3CountryCode("XX"));
		assertEquals("999", manager.getISO3166_2Numeric3ToAlphaDescMap("999"));
		assertEquals("xx", manager.getISO639_1LanguageName("xx"));
	}

	@Test
	public void findsResourcesByName() {
		assertNotNull(new ResourceUtil("ISO639-1Code").getURL());
		assertNull(new ResourceUtil("no-such-resource").getURL());
	}
}
