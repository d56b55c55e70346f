package com.altetra.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.helpers.DefaultValidationEventHandler;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * Helpers that pull JAXB elements out of a stream by a path of local names, and that round-trip
 * objects through XML.
 */
public class JAXBUtils {
	/**
	 * Unmarshals every element the path reaches. For example ("order", "item") finds item elements
	 * that are direct children of an order element at any depth. Siblings named by the last path
	 * entry are all taken, also with other elements between them. Returns an empty list if the
	 * path never matches. xmlTagNames must hold at least one name.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<JAXBElement<T>> extractElements(final Object source,
			final JAXBContext jaxbContext, final Class<T> classType,
			final ValidationEventHandler eventHandler,
			final String... xmlTagNames) throws IOException, JAXBException,
			XMLStreamException {
		final List<JAXBElement<T>> elements = new ArrayList<>();

		JAXBElement<T> jaxbElement = null;

		final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		if (eventHandler != null)
			unmarshaller.setEventHandler(eventHandler);

		final InputStream inputStream = IOUtils.toInputStream(source);
		final XMLStreamReader inputStreamReader = getXMLStreamReaderPositionedAtLocalName(
				inputStream, xmlTagNames);
		XMLStreamReader streamReader = inputStreamReader;
		while (streamReader != null) {
			// Unmarshalling by declared type accepts any element name. Afterwards the reader
			// points at the event right after this element's end tag.
			jaxbElement = (JAXBElement<T>) unmarshaller.unmarshal(streamReader,
					classType);
			elements.add(jaxbElement);
			boolean hasMore = true;

			// Only the last path name can repeat. Siblings with that name are read in the same
			// run.
			final String endTagName = xmlTagNames[xmlTagNames.length - 1];

			// keep reading sibling elements with the same tag name
			while (hasMore) {
				// Other children of the same parent may stand between the siblings.
				hasMore = skipUntilChildFound(streamReader, endTagName, xmlTagNames[0]);

				if (hasMore) {
					jaxbElement = (JAXBElement<T>) unmarshaller.unmarshal(
							streamReader, classType);
					elements.add(jaxbElement);
				}
			}
			// Once the parent is left, the search restarts from the current position with the full
			// path, so matches further on in the document are also found.
			streamReader = getXMLStreamReaderPositionedAtLocalName(streamReader,
					xmlTagNames);
		}

		IOUtils.closeAllQuietly(inputStreamReader, inputStream);
		return elements;
	}

	public static <T> List<JAXBElement<T>> extractElements(final Object source,
			final JAXBContext jaxbContext, final Class<T> classType,
			final String... xmlTagNames) throws IOException, JAXBException,
			XMLStreamException {
		// The default handler aborts on the first error or fatal error instead of skipping it.
		return extractElements(source, jaxbContext, classType,
				new DefaultValidationEventHandler(), xmlTagNames);
	}

	/**
	 * Parses the whole stream but keeps only the first match. Returns null when nothing matches.
	 */
	public static <T> JAXBElement<T> extractElement(final Object source,
			final JAXBContext jaxbContext, final Class<T> classType,
			final ValidationEventHandler eventHandler, final String... xmlTagNames)
					throws IOException, JAXBException, XMLStreamException {
		final List<JAXBElement<T>> elements = extractElements(source,
				jaxbContext, classType, eventHandler, xmlTagNames);
		return elements.isEmpty() ? null : elements.get(0);
	}

	public static <T> JAXBElement<T> extractElement(final Object source,
			final JAXBContext jaxbContext, final Class<T> classType, final String... xmlTagNames)
					throws IOException, JAXBException, XMLStreamException {
		final List<JAXBElement<T>> elements = extractElements(source,
				jaxbContext, classType, xmlTagNames);
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * Advances the reader to the next start element with the given local name
	 * (any element if null). Returns the change in nesting depth, or -1 if the
	 * end of the stream is reached first.
	 */
	public static int skipUntilLocalNameFound(final XMLStreamReader inputStreamReader,
			final String localName) throws XMLStreamException {
		int skipCount = 0;
		while (true) {
			// The current event is checked before advancing, so a reader already on a match does
			// not move.
			int eventType = inputStreamReader.getEventType();
			if (eventType == XMLEvent.START_ELEMENT) {
				// The matched start element is counted too. Scanning <a><x/><b> from just inside a
				// gives +1 -1 +1 = 1 for b.
				skipCount++;
			} else if (eventType == XMLEvent.END_ELEMENT) {
				skipCount--;
			}
			if (eventType == XMLEvent.START_ELEMENT
					&& (localName == null || localName.equals(inputStreamReader
							.getLocalName())))
				break;

			if (!inputStreamReader.hasNext()) {
				skipCount = -1;
				break;
			}
			inputStreamReader.next();
		}
		return skipCount;
	}

	/**
	 * Advances the reader, which is inside an element's content, to the next direct child of that
	 * element with the given local name. Returns false once the element is left, the stream ends
	 * or a start element named restartName is met first, with the reader on that event.
	 */
	private static boolean skipUntilChildFound(final XMLStreamReader streamReader,
			final String localName, final String restartName) throws XMLStreamException {
		int depth = 0;
		while (true) {
			// Only end elements stand between two start elements, so a depth of 0 or less at a
			// start element means the element was left.
			depth += skipUntilLocalNameFound(streamReader, null);
			if (depth <= 0 || !streamReader.hasNext())
				return false;
			if (depth == 1 && localName.equals(streamReader.getLocalName()))
				return true;
			if (restartName.equals(streamReader.getLocalName()))
				return false;
			streamReader.next();
		}
	}

	/**
	 * Stops at the first event that is not blank text, a comment or a processing instruction.
	 * Non-blank text stops it as well.
	 */
	public static void skipWhiteSpaces(final XMLStreamReader streamReader)
			throws XMLStreamException {
		int eventType = streamReader.getEventType();
		while ((eventType == XMLEvent.CHARACTERS && streamReader.isWhiteSpace())
				|| (eventType == XMLEvent.CDATA && streamReader.isWhiteSpace())
				|| (eventType == XMLEvent.SPACE)
				|| (eventType == XMLEvent.PROCESSING_INSTRUCTION)
				|| (eventType == XMLEvent.COMMENT)) {
			eventType = streamReader.next();
		}
	}

	/**
	 * Opens a new reader and walks the path. The first name may be at any depth; each later name
	 * must be a direct child of the one before. Where a step fails, the walk starts again at the
	 * next element with the first name. Returns null if the rest of the stream has no match.
	 */
	public static XMLStreamReader getXMLStreamReaderPositionedAtLocalName(
			final InputStream inputStream, final String... xmlTagNames) throws XMLStreamException {
		final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// External entities are not resolved, so a document cannot pull in outside content.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		final XMLStreamReader inputStreamReader = inputFactory
				.createXMLStreamReader(inputStream);

		int skipCount = skipUntilLocalNameFound(inputStreamReader, xmlTagNames[0]);

		if (skipCount < 0)
			return null;

		for (int index = 1; index < xmlTagNames.length; index++) {
			// Step off the matched start element so the next search runs inside it and cannot
			// match it again.
			inputStreamReader.next();
			// Without a direct child the walk goes on from where the search stopped, outside
			// the parent or at a nested element with the first name.
			if (!skipUntilChildFound(inputStreamReader, xmlTagNames[index], xmlTagNames[0])) {
				skipCount = skipUntilLocalNameFound(inputStreamReader, xmlTagNames[0]);
				if (skipCount < 0 && !inputStreamReader.hasNext())
					return null;
				index = 0;
			}
		}
		return inputStreamReader;
	}

	/**
	 * Same walk on an existing reader, starting from its current position. The first step ends the
	 * search only at the end of the stream; a match after leaving elements counts negative.
	 */
	public static XMLStreamReader getXMLStreamReaderPositionedAtLocalName(
			final XMLStreamReader inputStreamReader, final String... xmlTagNames) throws XMLStreamException {
		int skipCount = skipUntilLocalNameFound(inputStreamReader, xmlTagNames[0]);

		if (skipCount < 0 && !inputStreamReader.hasNext())
			return null;

		for (int index = 1; index < xmlTagNames.length; index++) {
			inputStreamReader.next();
			if (!skipUntilChildFound(inputStreamReader, xmlTagNames[index], xmlTagNames[0])) {
				skipCount = skipUntilLocalNameFound(inputStreamReader, xmlTagNames[0]);
				if (skipCount < 0 && !inputStreamReader.hasNext())
					return null;
				index = 0;
			}
		}
		return inputStreamReader;
	}

	/**
	 * Returns the local name of the first start element, without prefix or namespace, or null if
	 * the stream has none. The rest of the document is never read.
	 */
	public static String getRootTag(final Object xml) throws IOException, XMLStreamException {
		final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		XMLStreamReader inputStreamReader = null;
		InputStream inputStream = null;
		try {
			inputStream = IOUtils.toInputStream(xml);
			inputStreamReader = inputFactory
					.createXMLStreamReader(inputStream);

			while (true) {
				if (inputStreamReader.getEventType() == XMLEvent.START_ELEMENT)
					return inputStreamReader.getLocalName();

				if (!inputStreamReader.hasNext())
					return null;
				inputStreamReader.next();
			}
		} finally {
			IOUtils.closeAllQuietly(inputStreamReader, inputStream);
		}
	}

	/**
	 * Deep copy by marshalling to bytes and unmarshalling back. Only state that the XML mapping
	 * carries survives, and a validation error aborts the copy.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Object> T cloneJAXBObject(final JAXBContext jaxbContext,
			final QName elementName, final T object) throws JAXBException, IOException {
		final InputStream inputStream = marshalJAXBObject(jaxbContext,
				elementName, object);

		final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		unmarshaller.setEventHandler(new DefaultValidationEventHandler());
		// The result must be a JAXBElement; any other root object fails this cast.
		final JAXBElement<T> jaxbElement = (JAXBElement<T>) unmarshaller
				.unmarshal(inputStream);
		return jaxbElement.getValue();
	}

	public static InputStream marshalJAXBObject(final JAXBContext jaxbContext,
			final QName elementName, final Object object) throws JAXBException,
			IOException {
		final Marshaller xmlMarshaller = jaxbContext.createMarshaller();
		xmlMarshaller.setEventHandler(new DefaultValidationEventHandler());
		// Fragment mode leaves out the XML declaration.
		xmlMarshaller.setProperty("jaxb.fragment", Boolean.TRUE);
		xmlMarshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);

		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Wrapping lets objects without a root-element annotation be written under elementName.
		// Declaring the type as Object makes JAXB write xsi:type for the actual class.
		xmlMarshaller.marshal(new JAXBElement<Object>(elementName,
				Object.class, object), baos);
		// The whole document is held in memory.
		return IOUtils.toInputStream(baos.toByteArray());
	}
}
