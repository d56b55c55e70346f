/*
 * Wraps a StAX writer and forwards each call to it, adding line breaks and indentation by nesting
 * depth, trimming text, renaming prefixes through a JAXB namespace prefix mapper and, when
 * filtering is on, dropping namespace declarations for prefixes that nothing uses. marshal drives
 * a JAXB marshaller through this writer twice. The first pass, with output suppressed, only fills
 * requiredPrefixes from element, attribute and text writes. The second pass writes for real, and
 * writeNamespace consults that set. depth and inEndElement carry layout state between start, text
 * and end calls, so calls must arrive in document order.
 */
package com.altetra.common.utils;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.io.OutputStream;
import java.io.Writer;
import java.nio.CharBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.helpers.DefaultValidationEventHandler;
import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

public class XMLWriter implements XMLStreamWriter {
	/**
	 * Delegate that every kept call goes to; the constructors differ only in the output target
	 * they hand the factory.
	 */
	XMLStreamWriter writer;
	/**
	 * Filled on every prefixed write and every value that may be a qualified name, even while
	 * output is suppressed; that is how the silent pass collects prefixes. marshal never clears
	 * it, so it accumulates across calls.
	 */
	Set<String> requiredPrefixes = new HashSet<>();
	/**
	 * While true, writes, close and flush are dropped but prefixes are still recorded; setPrefix,
	 * setDefaultNamespace and setNamespaceContext still reach the delegate.
	 */
	boolean suppressOutput = false;
	/**
	 * When true, writeNamespace keeps only prefixes found in requiredPrefixes; default namespace
	 * declarations are never filtered.
	 */
	boolean filterUnusedNamespace = false;
	/**
	 * Starts at -1, so the root start element moves it to 0 and gets a newline with no indent;
	 * each start adds one and each end removes one.
	 */
	int depth = -1;
	/**
	 * True right after an end element, so the next end element goes on its own indented line; an
	 * end tag right after text or a start tag stays on the same line.
	 */
	boolean inEndElement = false;
	String indentCharacters = "  ";
	boolean formatted = true;
	NamespacePrefixMapper mapper = null;

	public static final String JAXB_PROPERTY_NAMESPACEMAPPER = "com.sun.xml.bind.namespacePrefixMapper";

	/**
	 * Writes a newline and then depth copies of indentCharacters; at depth 2 with the two-space
	 * default, that is a newline and four spaces.
	 */
	private void writeIndent() throws XMLStreamException {
		if (!formatted)
			return;

		writer.writeCharacters("\n");
		for (int i = 0; i < depth; i++)
			writer.writeCharacters(indentCharacters);
	}

	public XMLWriter() throws XMLStreamException, FactoryConfigurationError {
		writer = XMLOutputFactory.newInstance().createXMLStreamWriter(System.out);
	}

	public XMLWriter(OutputStream stream) throws XMLStreamException, FactoryConfigurationError {
		writer = XMLOutputFactory.newInstance().createXMLStreamWriter(stream);
	}

	public XMLWriter(OutputStream stream, String encoding) throws XMLStreamException, FactoryConfigurationError {
		writer = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, encoding);
	}

	public XMLWriter(Result result) throws XMLStreamException, FactoryConfigurationError {
		writer = XMLOutputFactory.newInstance().createXMLStreamWriter(result);
	}

	public XMLWriter(Writer writer) throws XMLStreamException, FactoryConfigurationError {
		this.writer = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
	}

	/**
	 * Depth grows before the indent, so a child sits one level deeper than its parent.
	 */
	@Override
	public void writeStartElement(String localName) throws XMLStreamException {
		if (!suppressOutput) {
			depth += 1;
			writeIndent();
			writer.writeStartElement(localName);
			inEndElement = false;
		}
	}

	@Override
	public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
		if (!suppressOutput) {
			depth += 1;
			writeIndent();
			writer.writeStartElement(namespaceURI, localName);
			inEndElement = false;
		}
	}

	@Override
	public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		// Recorded before the suppress check, which is what lets the silent pass collect it.
		requiredPrefixes.add(prefix);

		if (!suppressOutput) {
			depth += 1;
			writeIndent();
			// The mapper only changes what is written; requiredPrefixes keeps the marshaller's own
			// prefix, which is the same one writeNamespace checks.
			if (mapper != null)
				prefix = mapper.getPreferredPrefix(namespaceURI, prefix, true);
			writer.writeStartElement(prefix, localName, namespaceURI);
			inEndElement = false;
		}
	}

	/**
	 * Empty elements change neither depth nor inEndElement and get no indent, so they follow the
	 * previous output on the same line.
	 */
	@Override
	public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
		if (!suppressOutput)
			writer.writeEmptyElement(namespaceURI, localName);
	}

	@Override
	public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		requiredPrefixes.add(prefix);
		if (!suppressOutput) {
			if (mapper != null)
				prefix = mapper.getPreferredPrefix(namespaceURI, prefix, true);
			writer.writeEmptyElement(prefix, localName, namespaceURI);
		}
	}

	@Override
	public void writeEmptyElement(String localName) throws XMLStreamException {
		if (!suppressOutput)
			writer.writeEmptyElement(localName);
	}

	@Override
	public void writeEndElement() throws XMLStreamException {
		if (!suppressOutput) {
			// The indent uses the depth before the decrement, which is the closing element's own
			// level. For a with a child b holding x, the output is a newline, <a>, a newline, two
			// spaces, <b>x</b>, a newline and </a>.
			if (inEndElement)
				writeIndent();
			depth -= 1;
			inEndElement = true;
			writer.writeEndElement();
		}
	}

	@Override
	public void writeEndDocument() throws XMLStreamException {
		if (!suppressOutput)
			writer.writeEndDocument();
	}

	@Override
	public void close() throws XMLStreamException {
		// Not forwarded while suppressed, so a close during the silent pass leaves the delegate
		// open for the real pass.
		if (!suppressOutput)
			writer.close();
	}

	@Override
	public void flush() throws XMLStreamException {
		if (!suppressOutput)
			writer.flush();
	}

	@Override
	public void writeAttribute(String localName, String value) throws XMLStreamException {
		// An attribute value such as a qualified type name may use a prefix of its own.
		addValuePrefix(value);
		if (!suppressOutput)
			writer.writeAttribute(localName, value);
	}

	@Override
	public void writeAttribute(String prefix, String namespaceURI, String localName, String value)
			throws XMLStreamException {
		requiredPrefixes.add(prefix);
		addValuePrefix(value);
		if (!suppressOutput) {
			if (mapper != null)
				prefix = mapper.getPreferredPrefix(namespaceURI, prefix, true);
			writer.writeAttribute(prefix, namespaceURI, localName, value);
		}
	}

	@Override
	public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
		addValuePrefix(value);
		if (!suppressOutput)
			writer.writeAttribute(namespaceURI, localName, value);
	}

	@Override
	public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
		if (!suppressOutput) {
			// Both this check and requiredPrefixes use the unmapped prefix; the mapper renames it
			// only after the decision.
			if (!filterUnusedNamespace || requiredPrefixes.contains(prefix)) {
				if (mapper != null)
					prefix = mapper.getPreferredPrefix(namespaceURI, prefix, true);
				writer.writeNamespace(prefix, namespaceURI);
			}
		}
	}

	@Override
	public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
		// Not subject to the filter, since only prefixed declarations are tracked.
		if (!suppressOutput)
			writer.writeDefaultNamespace(namespaceURI);
	}

	@Override
	public void writeComment(String data) throws XMLStreamException {
		if (!suppressOutput)
			writer.writeComment(data);
	}

	@Override
	public void writeProcessingInstruction(String target) throws XMLStreamException {
		if (!suppressOutput)
			writer.writeProcessingInstruction(target);
	}

	@Override
	public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
		if (!suppressOutput)
			writer.writeProcessingInstruction(target, data);
	}

	@Override
	public void writeCData(String data) throws XMLStreamException {
		if (!suppressOutput)
			writer.writeCData(data);
	}

	@Override
	public void writeDTD(String dtd) throws XMLStreamException {
		if (!suppressOutput)
			writer.writeDTD(dtd);
	}

	@Override
	public void writeEntityRef(String name) throws XMLStreamException {
		if (!suppressOutput)
			writer.writeEntityRef(name);
	}

	@Override
	public void writeStartDocument() throws XMLStreamException {
		if (!suppressOutput)
			writer.writeStartDocument();
	}

	@Override
	public void writeStartDocument(String version) throws XMLStreamException {
		if (!suppressOutput)
			writer.writeStartDocument(version);
	}

	@Override
	public void writeStartDocument(String encoding, String version) throws XMLStreamException {
		if (!suppressOutput)
			writer.writeStartDocument(encoding, version);
	}

	@Override
	public void writeCharacters(String text) throws XMLStreamException {
		addValuePrefix(text);
		// Text is trimmed, and whitespace-only text is dropped; the char-array overload below
		// writes its text unchanged.
		if (!suppressOutput && text != null) {
			text = text.trim();
			if (!text.isEmpty())
				writer.writeCharacters(text);
		}
	}

	@Override
	public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
		addValuePrefix(CharBuffer.wrap(text, start, len));
		if (!suppressOutput)
			writer.writeCharacters(text, start, len);
	}

	@Override
	public String getPrefix(String uri) throws XMLStreamException {
		return writer.getPrefix(uri);
	}

	@Override
	public void setPrefix(String prefix, String uri) throws XMLStreamException {
		// Runs in both passes, with the same mapping as the write methods, so the bound prefix
		// matches the written one.
		if (mapper != null)
			prefix = mapper.getPreferredPrefix(uri, prefix, true);
		writer.setPrefix(prefix, uri);
	}

	@Override
	public void setDefaultNamespace(String uri) throws XMLStreamException {
		writer.setDefaultNamespace(uri);
	}

	@Override
	public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
		writer.setNamespaceContext(context);
	}

	@Override
	public NamespaceContext getNamespaceContext() {
		return writer.getNamespaceContext();
	}

	@Override
	public Object getProperty(String name) throws IllegalArgumentException {
		return writer.getProperty(name);
	}

	/**
	 * A value may be a qualified name, such as xsi:type="xs:string", whose prefix no element or
	 * attribute name uses. Whatever stands before the first colon is recorded; a value that is
	 * no qualified name at most keeps a declaration that was not needed.
	 */
	private void addValuePrefix(CharSequence value) {
		// Only the part before the first colon counts: a:b:c records a, and a value without a
		// colon records nothing.
		for (int i = 0; value != null && i < value.length(); i++) {
			if (value.charAt(i) == ':') {
				requiredPrefixes.add(value.subSequence(0, i).toString());
				return;
			}
		}
	}

	public Set<String> getRequiredPrefixes() {
		return requiredPrefixes;
	}

	/**
	 * The given set is used as is, so its owner sees every prefix that later writes add; passing a
	 * fresh set is the way to clear collected prefixes.
	 */
	public void setRequiredPrefixes(Set<String> requiredPrefixes) {
		this.requiredPrefixes = requiredPrefixes;
	}

	public boolean isSuppressOutput() {
		return suppressOutput;
	}

	public void setSuppressOutput(boolean suppressOutput) {
		this.suppressOutput = suppressOutput;
	}

	public boolean isFilterUnusedNamespace() {
		return filterUnusedNamespace;
	}

	public void setFilterUnusedNamespace(boolean filterUnusedNamespace) {
		this.filterUnusedNamespace = filterUnusedNamespace;
	}

	public String getIndentCharacters() {
		return indentCharacters;
	}

	public void setIndentCharacters(String indentCharacters) {
		this.indentCharacters = indentCharacters;
	}

	public boolean isFormatted() {
		return formatted;
	}

	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}

	public NamespacePrefixMapper getMapper() {
		return mapper;
	}

	public void setMapper(NamespacePrefixMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * Marshals twice: a silent pass collects the prefixes in use, then the
	 * real pass writes only the namespace declarations for those prefixes.
	 */
	public void marshal(Marshaller marshaller, Object object) throws JAXBException {
		// Layout state is reset so each call starts at root level, even after an earlier call
		// failed midway.
		depth = -1;
		inEndElement = false;

		boolean oldFilterUnusedNamespace = filterUnusedNamespace;
		boolean oldSuppressOutput = suppressOutput;

		// Formatting follows the marshaller's formatted-output property when it is set; otherwise
		// the current formatted value stays.
		Object formattedProperty = marshaller.getProperty(Marshaller.JAXB_FORMATTED_OUTPUT);
		if(formattedProperty!=null) {
			setFormatted(Boolean.valueOf(formattedProperty.toString()));
		}
		// Replaces any handler the caller set; this handler stops marshalling on errors and lets
		// warnings through.
		marshaller.setEventHandler(new DefaultValidationEventHandler());
		// Read again on every call, so a marshaller without a mapper leaves it null.
		mapper = (NamespacePrefixMapper) marshaller.getProperty(JAXB_PROPERTY_NAMESPACEMAPPER);
		// Start and end writes change depth only when output is not suppressed, so the silent pass
		// leaves depth at -1 for the real pass.
		try {
			setFilterUnusedNamespace(false);
			setSuppressOutput(true);
			marshaller.marshal(object, this);
			setFilterUnusedNamespace(true);
			setSuppressOutput(false);
			marshaller.marshal(object, this);
		} finally {
			setFilterUnusedNamespace(oldFilterUnusedNamespace);
			setSuppressOutput(oldSuppressOutput);
		}
	}
}
