/*
 * Checks IOUtils on several jobs: quiet close, reset and rollback; turning many kinds of source
 * into streams and data sources; content-type detection; stack-trace text; and the printed
 * media-type lines. Resource and Failing are plain classes, not streams, so the quiet methods must
 * find close, reset and rollback by name on any object.
 */
package com.altetra.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOUtilsTest {
	static final String XML = "<?xml version=\"1.0\"?><order><item/></order>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Closes, resets and rolls back by its no-argument methods, and records it.
	 */
	public static class Resource {
		boolean closed, reset, rolledBack;

		public void close() {
			closed = true;
		}

		public boolean markSupported() {
			return true;
		}

		public void reset() {
			reset = true;
		}

		public void rollback() {
			rolledBack = true;
		}
	}

	public static class Failing {
		public void close() {
			throw new IllegalStateException();
		}
	}

	@Test
	public void closesResetsAndRollsBackAllQuietly() throws Exception {
		Resource resource = new Resource();
		// A close that throws makes the result false, yet the later resource is still closed.
		assertFalse(IOUtils.closeAllQuietly(new Failing(), resource));
		assertTrue(resource.closed);
		// A null entry is skipped and still counts as success.
		assertTrue(IOUtils.closeAllQuietly(null, new Resource()));

		// PushbackInputStream does not support mark, so its reset fails and the result is false,
		// yet the other resource is still reset.
		InputStream noMark = new PushbackInputStream(new ByteArrayInputStream(new byte[0]));
		assertFalse(IOUtils.resetQuietly(noMark));
		assertFalse(IOUtils.resetAllQuietly(noMark, resource));
		assertTrue(resource.reset);
		BufferedInputStream buffered = new BufferedInputStream(new ByteArrayInputStream("abc".getBytes()));
		// After mark and one read, a quiet reset must move back so that 'a' is read again.
		buffered.mark(10);
		buffered.read();
		assertTrue(IOUtils.resetAllQuietly(buffered));
		assertEquals('a', buffered.read());

		assertTrue(IOUtils.rollbackQuietly(resource));
		assertTrue(resource.rolledBack);
		// null cannot be rolled back, so the result is false.
		assertFalse(IOUtils.rollbackQuietly(null));
	}

	@Test
	public void convertsToInputStream() throws Exception {
		File file = folder.newFile("a.txt");
		FileUtils.writeStringToFile(file, "abc", "UTF-8");
		DataSource dataSource = new ByteArrayDataSource("abc".getBytes(), "text/plain");
		// Every source kind, including a String taken as content rather than as a file path, must
		// yield the text abc.
		Object[] sources = { file.toURI().toURL(), new ByteArrayInputStream("abc".getBytes()), "abc".getBytes(),
				new DataHandler(dataSource), dataSource, "abc", file };
		for (Object source : sources) {
			InputStream in = IOUtils.toInputStream(source);
			// The class name labels the assertion, showing which source kind failed.
			assertEquals(source.getClass().getName(), "abc", IOUtils.toString(in, "UTF-8"));
			in.close();
		}
		try {
			// null fails with NullPointerException, and an unsupported type such as Integer fails
			// with the checked InvalidClassException.
			IOUtils.toInputStream((Object) null);
			fail();
		} catch (NullPointerException e) {
		}
		try {
			IOUtils.toInputStream(42);
			fail();
		} catch (InvalidClassException e) {
		}
	}

	@Test
	public void convertsToDataSourceWithContentType() throws Exception {
		assertEquals("application/xml", IOUtils.toDataSource(XML.getBytes()).getContentType());
		assertEquals("application/xml", IOUtils.toDataSource(XML).getContentType());
		DataSource fromStream = IOUtils.toDataSource(new ByteArrayInputStream(XML.getBytes()));
		// A data source made from a stream keeps its whole content.
		assertEquals(XML, IOUtils.toString(fromStream.getInputStream(), "UTF-8"));
		// Any other object gets the serialized Java object content type.
		assertEquals("application/x-java-serialized-object", IOUtils.toDataSource(42).getContentType());
	}

	@Test
	public void detectsContentType() throws Exception {
		assertEquals("application/xml", IOUtils.getContentType(new ByteArrayInputStream(XML.getBytes())));
		assertEquals("application/zip", IOUtils.getContentType(zip()));
	}

	static byte[] zip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("a.txt"));
		zip.write("abc".getBytes());
		// Closing the ZipOutputStream writes the archive's end records before the bytes are taken.
		zip.close();
		return bytes.toByteArray();
	}

	@Test
	public void printsStackTrace() {
		String trace = IOUtils.toString(new IllegalStateException("boom"));
		assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
		// The text holds the stack frames as well, not just the message line.
		assertTrue(trace, trace.contains("at com.altetra.common.utils.IOUtilsTest.printsStackTrace"));
	}

	@Test
	public void printsMediaTypeClass() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// A fixed path that is written before main runs and deleted afterwards, together with its
		// parent directory, so the xml line can be asserted.
		File file = new File("g://CinResponse.xml");
		try {
			System.setOut(new PrintStream(printed, true));
			IOUtils.checkMediaType(new ByteArrayInputStream(zip()));
			FileUtils.writeStringToFile(file, XML, "UTF-8");
			IOUtils.main(new String[0]);
		} finally {
			System.setOut(out);
			file.delete();
			file.getParentFile().delete();
		}
		String text = printed.toString();
		assertTrue(text, text.contains("contentType = application/zip -- application/xml"));
		assertTrue(text, text.contains("contentType = application/xml -- application/xml"));
	}
}
