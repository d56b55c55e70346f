/*
 * JAXB adapter that trims surrounding whitespace from strings in both directions; null passes
 * through.
 */
package com.altetra.common.utils;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class StringTrimAdapter extends XmlAdapter<String, String>{

	@Override
	public String unmarshal(String v) {
		if(v == null)return null;
		return v.trim();
	}

	@Override
	public String marshal(String v) {
		if(v==null)return null;
		return v.trim();
	}

}
