package com.altetra.common.utils;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class restores inverse pairs in the following ISO standards: <br/>
 * ISO3166_1 - supports the mapping between country identifier in alpha2(XX) and in numeric3 (xxx) <br/>
 * ISO3166_2 - supports the mapping between country identifier name in text (United State of America) and in Numeric3 (xxx)<br/>
 * ISO639_1 - supports the mapping between language identifier in alpha2label (uk) and language name in text (English)<br/>
 * The information storage base on singleton design pattern<br/>
 * 
 */
public class ISOUtilManager {

	/**
	 * Created lazily under the class lock in getInstance and reused for the life of the class.
	 */
	private static ISOUtilManager singleton = null;

	/**
	 * ISO3166_1, mapping between Alpha2 country and Numeric 3 country code
	 */
	private Map<String, String> ISO3166_1Alpha2ToNumeric3Map = null;
	private Map<String, String> ISO3166_1Numeric3ToAlpha2Map = null;

	/**
	 * ISO3166_1_2, mapping between Description and Numeric3 Country code
	 */
	private Map<String, String> ISO3166_2AlphaDescToNumeric3Map = null;
	private Map<String, String> ISO3166_2Numeric3ToAlphaDescMap = null;

	/**
	 * ISO639_1, mapping between Language name and Alpha2Label Language code
	 */
	private Map<String, String> ISO639_1LanguageCodeToLanguageNameMap = null;
	private Map<String, String> ISO639_1LanguageNameToLanguageCodeMap = null;

	/**
	 * Construct object, load iso information files in to multiple maps for later access
	 */
	private ISOUtilManager() {
		// All six maps are created before any file is read, so lookups never see null maps. If a
		// load fails, the error is logged and the maps for that file and later files stay empty or
		// partial. The instance is still cached, so there is no retry.
		try {
// create maps to store inversed pairs data from ISO properties files
			ISO3166_1Alpha2ToNumeric3Map = new TreeMap<String, String>();
			ISO3166_1Numeric3ToAlpha2Map = new TreeMap<String, String>();
			ISO3166_2AlphaDescToNumeric3Map = new TreeMap<String, String>();
			ISO3166_2Numeric3ToAlphaDescMap = new TreeMap<String, String>();
			ISO639_1LanguageCodeToLanguageNameMap = new TreeMap<String, String>();
			ISO639_1LanguageNameToLanguageCodeMap = new TreeMap<String, String>();

// read ISO3166-1Codes
			Properties prop1 = new Properties();
			// Each properties file supplies keys for one map and values for its inverse.
			try (InputStream stream = new ResourceUtil("ISO3166-1Code").getURL().openStream()) {
				prop1.load(stream);
			}

// get property keys
			for (String key : prop1.stringPropertyNames()) {
				String value = prop1.getProperty(key);
				ISO3166_1Alpha2ToNumeric3Map.put(key, value);
				// Duplicate values collapse in the inverse map. stringPropertyNames has no fixed
				// order, so which key survives is not fixed.
				ISO3166_1Numeric3ToAlpha2Map.put(value, key);
			}

// read ISO3166-2Codes
			Properties prop2 = new Properties();
			try (InputStream stream = new ResourceUtil("ISO3166-2Code").getURL().openStream()) {
				prop2.load(stream);
			}

// get property keys
			for (String key : prop2.stringPropertyNames()) {
				String value = prop2.getProperty(key);
				ISO3166_2AlphaDescToNumeric3Map.put(key, value);
				ISO3166_2Numeric3ToAlphaDescMap.put(value, key);
			}

// read ISO639-1Codes
			Properties prop3 = new Properties();
			try (InputStream stream = new ResourceUtil("ISO639-1Code").getURL().openStream()) {
				prop3.load(stream);
			}

// get property keys
			for (String key : prop3.stringPropertyNames()) {
				String value = prop3.getProperty(key);
				ISO639_1LanguageCodeToLanguageNameMap.put(key, value);
				ISO639_1LanguageNameToLanguageCodeMap.put(value, key);
			}
		} catch (Exception ex) {
			Logger.getLogger(ISOUtilManager.class.getName()).log(Level.SEVERE,
					ex.getMessage(), ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Return and Instance of object base on singleton pattern
	 * 
	 * @return {@link ISOUtilManager}
	 */
	public synchronized static ISOUtilManager getInstance() {
		if (null == singleton) {
			singleton = new ISOUtilManager();
		}
		return singleton;
	}

	/**
	 * Return string of ISO3166 1 Alpha2 country code base on ISO3166 1 Numeric 3 country code
	 * 
	 * @param numeric3CountryCode
	 * @return String
	 */
	public String getISO3166_1Alpha2CountryCode(String numeric3CountryCode) {
		// Every lookup returns its input unchanged when it is unknown, so a miss cannot be told
		// from a mapping to the same text. Keys are case-sensitive. A null argument throws
		// NullPointerException from TreeMap.
		String alpha2CountryCode = ISO3166_1Numeric3ToAlpha2Map
				.get(numeric3CountryCode);
		if (alpha2CountryCode == null) {
			alpha2CountryCode = numeric3CountryCode;
		}
		return alpha2CountryCode;
	}

	/**
	 * Return string of ISO3166 1 Numeric 3 country code base on ISO3166 1 Alpha2 country code
	 * 
	 * @param alpha2CountryCode
	 * @return String
	 */

	public String getISO3166_1Numeric3CountryCode(String alpha2CountryCode) {
		String numeric3CountryCode = ISO3166_1Alpha2ToNumeric3Map
				.get(alpha2CountryCode);
		if (numeric3CountryCode == null) {
			numeric3CountryCode = alpha2CountryCode;
		}
		return numeric3CountryCode;
	}

	/**
	 * Return string of ISO3166 2 Numeric 3 country code base on ISO3166 2 Alpha Description country code
	 * 
	 * @param AlphaDescCountryCode
	 * @return String
	 */
	public String getISO3166_2AlphaDescToNumeric3Map(String AlphaDescCountryCode) {
		String Numeric3CountryCode = ISO3166_2AlphaDescToNumeric3Map
				.get(AlphaDescCountryCode);
		if (Numeric3CountryCode == null) {
			Numeric3CountryCode = AlphaDescCountryCode;
		}
		return Numeric3CountryCode;
	}

	/**
	 * Return string of Description ISO 3166 by provide Numeric 3 Country Code base on ISO3166 2
	 * 
	 * @param numeric3CountryCode
	 * @return String
	 */

	public String getISO3166_2Numeric3ToAlphaDescMap(String numeric3CountryCode) {
		String AlphaDescCountryCode = ISO3166_2Numeric3ToAlphaDescMap
				.get(numeric3CountryCode);
		if (AlphaDescCountryCode == null) {
			AlphaDescCountryCode = numeric3CountryCode;
		}
		return AlphaDescCountryCode;
	}

	/**
	 * Return string of ISO 639-1 language code base on Description ISO 639-1 language Name
	 * 
	 * @param AlphaDescLanguageName
	 * @return String
	 */

	public String getISO639_1LanguageCode(String AlphaDescLanguageName) {
		String LanguageCode = ISO639_1LanguageNameToLanguageCodeMap
				.get(AlphaDescLanguageName);
		if (LanguageCode == null) {
			LanguageCode = AlphaDescLanguageName;
		}
		return LanguageCode;
	}

	/**
	 * Return string of ISO 639-1 language name base on ISO 639-1 language code
	 * 
	 * @param LanguageCode
	 * @return String
	 */
	public String getISO639_1LanguageName(String LanguageCode) {
		String AlphaDescLanguageName = ISO639_1LanguageCodeToLanguageNameMap
				.get(LanguageCode);
		if (AlphaDescLanguageName == null) {
			AlphaDescLanguageName = LanguageCode;
		}
		return AlphaDescLanguageName;
	}

	/**
	 * Return a Map contain ISO3166-1Alpha2 country code to ISO3166-1Numeric3
	 * 
	 * @return Map <String, String>
	 */
	public Map<String, String> getISO3166_1Alpha2ToNumeric3Map() {
		// Returns the live map, sorted by key. Changes made through it affect every later lookup
		// on the shared instance.
		return ISO3166_1Alpha2ToNumeric3Map;
	}

	/**
	 * Return a Map contain ISO3166-1Numeric3 country code to ISO3166-1Alpha2
	 * 
	 * @return Map <String, String>
	 */
	public Map<String, String> getISO3166_1Numeric3ToAlpha2Map() {
		return ISO3166_1Numeric3ToAlpha2Map;
	}

	/**
	 * Return a map contain ISO3166-2 AlphaDesc country code to ISO3166 Numeric3 country code
	 * 
	 * @return Map <String, String>
	 */
	public Map<String, String> getISO3166_2AlphaDescToNumeric3Map() {
		return ISO3166_2AlphaDescToNumeric3Map;
	}
	/**
	 * Return a map contain ISO3166-2 Numeric3 country code to ISO3166 AlphaDesc country code 
	 * 
	 * @return Map <String, String>
	 */
	public Map<String, String> getISO3166_2Numeric3ToAlphaDescMap() {
		return ISO3166_2Numeric3ToAlphaDescMap;
	}

	/**
	 * Return a Map contain a map of ISO-639 LanguageCode and their language name
	 * 
	 * @return Map <String, String>
	 */
	public Map<String, String> getISO639_1LanguageCodeToLanguageNameMap() {
		return ISO639_1LanguageCodeToLanguageNameMap;
	}

	/**
	 * Return a Map contain a map between ISO-639 Language Name to their Language code
	 * 
	 * @return Map <String, String>
	 */
	public Map<String, String> getISO639_1LanguageNameToLanguageCodeMap() {
		return ISO639_1LanguageNameToLanguageCodeMap;
	}

}
