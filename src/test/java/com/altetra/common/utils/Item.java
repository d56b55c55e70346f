/*
 * JAXB binds the public field directly, and StringTrimAdapter trims name when reading and when
 * writing XML.
 */
package com.altetra.common.utils;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB type of the tests, declared as an element by {@link ObjectFactory}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Item {
	@XmlJavaTypeAdapter(StringTrimAdapter.class)
	public String name;
}
