/*
 * JAXB registry for the tests. item in urn:shop wraps an Item, and note in urn:other wraps a
 * String, so the context knows a namespace that marshalling an item never uses.
 */
package com.altetra.common.utils;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Declares the tests' elements in two namespaces.
 */
@XmlRegistry
public class ObjectFactory {
	public static final QName ITEM = new QName("urn:shop", "item");

	@XmlElementDecl(namespace = "urn:shop", name = "item")
	public JAXBElement<Item> createItem(Item value) {
		return new JAXBElement<Item>(ITEM, Item.class, value);
	}

	@XmlElementDecl(namespace = "urn:other", name = "note")
	public JAXBElement<String> createNote(String value) {
		return new JAXBElement<String>(new QName("urn:other", "note"), String.class, value);
	}
}
