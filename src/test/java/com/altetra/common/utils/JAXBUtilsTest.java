/*
 * Checks JAXBUtils against a context built from ObjectFactory. It covers extracting every element
 * that matches a path of local names, positioning a stream reader at such a path, reading the root
 * tag, and marshalling or cloning. It also checks XMLWriter's namespace handling and the trimming
 * adapter.
 */
package com.altetra.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLStreamReader;

import org.junit.Test;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

public class JAXBUtilsTest {
	static JAXBContext context;
	static {
		try {
			context = JAXBContext.newInstance(ObjectFactory.class);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Collects the name of each Item found along path, in document order.
	 */
	static List<String> names(String xml, String... path) throws Exception {
		List<String> names = new ArrayList<String>();
		for (JAXBElement<Item> element : JAXBUtils.extractElements(xml, context, Item.class, path))
			names.add(element.getValue().name);
		return names;
	}

	static Item item(String name) {
		Item item = new Item();
		item.name = name;
		return item;
	}

	@Test
	public void extractsEveryMatchOfThePath() throws Exception {
		String siblings = "<order><lines>\n<item><name>one</name></item> <!-- c -->\n<item><name> two </name></item></lines></order>";
		// Whitespace and a comment between sibling items are skipped, and the adapter trims " two
		// " to two.
		assertEquals("[one, two]", names(siblings, "lines", "item").toString());
		assertEquals("one", JAXBUtils.extractElement(siblings, context, Item.class, "lines", "item").getValue().name);

		String shallower = "<order><a><lines><item><name>one</name></item></lines></a><lines><item><name>two</name></item></lines></order>";
		// Matches are found at any depth, whether a later one sits shallower or deeper than the
		// first.
		assertEquals("[one, two]", names(shallower, "lines", "item").toString());
		String deeper = "<order><lines><item><name>one</name></item></lines><b><lines><item><name>two</name></item></lines></b></order>";
		assertEquals("[one, two]", names(deeper, "lines", "item").toString());
		String between = "<order><lines><item><name>one</name></item><note/><item><name>two</name></item></lines></order>";
		assertEquals("[one, two]", names(between, "lines", "item").toString());
		String lacking = "<order><lines><item><name>one</name></item></lines><lines><note/></lines>"
				+ "<other><item><name>x</name></item></other><b><lines><item><name>two</name></item></lines></b></order>";
		// A lines with no item, and an item not under lines, are both skipped.
		assertEquals("[one, two]", names(lacking, "lines", "item").toString());

		// name sits under item, not directly under lines, so nothing matches; with no match,
		// extractElement gives null.
		assertTrue(names(deeper, "lines", "name").isEmpty());
		assertTrue(names(deeper, "missing").isEmpty());
		assertNull(JAXBUtils.extractElement(deeper, context, Item.class, "lines", "missing"));
	}

	@Test
	public void positionsAReaderAtThePath() throws Exception {
		XMLStreamReader reader = JAXBUtils.getXMLStreamReaderPositionedAtLocalName(
				new ByteArrayInputStream("<a><x/><b><c/></b></a>".getBytes()), "b", "c");
		assertEquals("c", reader.getLocalName());
		// c under x is not a direct child of b, so the result is null.
		assertNull(JAXBUtils.getXMLStreamReaderPositionedAtLocalName(
				new ByteArrayInputStream("<a><b><x><c/></x></b></a>".getBytes()), "b", "c"));
		reader = JAXBUtils.getXMLStreamReaderPositionedAtLocalName(
				new ByteArrayInputStream("<a><b><x/></b><d><c id='1'/></d><e><b><c id='2'/></b></e></a>".getBytes()), "b", "c");
		// The first b has no c, and the c under d has no b parent, so the match is the c with id
		// 2.
		assertEquals("2", reader.getAttributeValue(null, "id"));
	}

	@Test
	public void readsTheRootTag() throws Exception {
		// The prolog, the comment and the namespace prefix are passed over, leaving the local
		// name.
		assertEquals("root", JAXBUtils.getRootTag("<?xml version=\"1.0\"?><!-- c --><p:root xmlns:p=\"urn:p\"><a/></p:root>"));
	}

	@Test
	public void marshalsAndClones() throws Exception {
		Item item = item(" one ");
		String xml = IOUtils.toString(JAXBUtils.marshalJAXBObject(context, ObjectFactory.ITEM, item), "UTF-8");
		assertTrue(xml, xml.contains("<name>one</name>"));
		// The marshalled bytes carry no XML declaration, and the adapter has already trimmed the
		// name.
		assertFalse(xml, xml.startsWith("<?xml"));

		// The clone is a distinct object whose name has passed through the adapter.
		Item copy = JAXBUtils.cloneJAXBObject(context, ObjectFactory.ITEM, item);
		assertNotSame(item, copy);
		assertEquals("one", copy.name);
	}

	@Test
	public void writerDeclaresOnlyUsedNamespacesWithMappedPrefixes() throws Exception {
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// The mapper is set under XMLWriter's property key; it gives urn:shop the prefix shop and
		// leaves other namespaces to the suggestion.
		marshaller.setProperty(XMLWriter.JAXB_PROPERTY_NAMESPACEMAPPER, new NamespacePrefixMapper() {
			@Override
			public String getPreferredPrefix(String uri, String suggestion, boolean requirePrefix) {
				return "urn:shop".equals(uri) ? "shop" : suggestion;
			}
		});
		StringWriter out = new StringWriter();
		XMLWriter writer = new XMLWriter(out);
		writer.marshal(marshaller, new ObjectFactory().createItem(item(" one ")));
		writer.flush();
		String xml = out.toString();
		// Only the namespace in use is declared; urn:other, known to the context through note, is
		// left out. Formatted output indents by two spaces.
		assertTrue(xml, xml.contains("\n<shop:item xmlns:shop=\"urn:shop\">\n  <name>one</name>\n</shop:item>"));
		assertFalse(xml, xml.contains("urn:other"));

		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
		// Emptying the buffer makes each check see only the latest marshal; without formatting, no
		// newline appears.
		out.getBuffer().setLength(0);
		writer.marshal(marshaller, new ObjectFactory().createItem(item("one")));
		writer.flush();
		assertFalse(out.toString(), out.toString().contains("\n"));

		out.getBuffer().setLength(0);
		writer.marshal(marshaller, new JAXBElement<Object>(ObjectFactory.ITEM, Object.class, "one"));
		writer.flush();
		// xsi:type names xs:string with the prefix of the XML Schema namespace.
		assertTrue(out.toString(), out.toString().contains("=\"http://www.w3.org/2001/XMLSchema\""));
	}

	@Test
	public void trimAdapterKeepsNullAndEmptiesBlank() {
		StringTrimAdapter adapter = new StringTrimAdapter();
		// null stays null in both directions, while whitespace-only text becomes empty.
		assertNull(adapter.unmarshal(null));
		assertNull(adapter.marshal(null));
		assertEquals("", adapter.unmarshal("  "));
		assertEquals("", adapter.marshal("\t"));
	}
}
