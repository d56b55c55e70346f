/*
 * Adds helpers on top of the Commons IO IOUtils. The quiet close, reset and rollback helpers call
 * methods by name through ClassUtils.invoke, so any object with a no-argument method of that name
 * works, whatever interfaces it has. Other helpers convert many input kinds into an InputStream or
 * a DataSource. toDataSource runs Tika content detection through getContentType when no type is
 * known. Further helpers render a stack trace as text and report a detected media type.
 */
package com.altetra.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URL;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.URLDataSource;
import javax.mail.util.ByteArrayDataSource;

import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.apache.tika.mime.MediaTypeRegistry;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.sax.ToXMLContentHandler;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Utility class for performing operations required by {@link InputStream},
 * {@link OutputStream}, etc
 * 
 * @see org.apache.commons.io.IOUtils
 * 
 */
public class IOUtils extends org.apache.commons.io.IOUtils {

	/**
	 * Null counts as success. An object without a close method also returns true, because invoke
	 * then returns null without throwing. Every Throwable, including Errors, is swallowed.
	 */
	public static boolean closeQuietly(Object closeable) {
		if (closeable == null) {
			return true;
		} else {
			try {
				ClassUtils.invoke(closeable, "close");
				return true;
			} catch (Throwable e) {
				return false;
			}
		}
	}

	/**
	 * The result is true only if every close succeeded. Putting the call left of && keeps
	 * short-circuiting from skipping later objects.
	 */
	public static boolean closeAllQuietly(Object... closeables) {
		boolean success = true;
		for (Object closeable : closeables) {
			// Every object is closed, even after a failure.
			success = closeQuietly(closeable) && success;
		}
		return success;
	}

	public static boolean resetQuietly(Object reset) {
		try {
			// A missing markSupported method yields null, and a non-Boolean result throws
			// ClassCastException, which is caught. Both cases return false without calling reset.
			Boolean markSupported = (Boolean) ClassUtils.invoke(reset,
					"markSupported");
			if (markSupported == null || !markSupported) {
				return false;
			}
			ClassUtils.invoke(reset, "reset");
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The result is true only if every reset succeeded, combined the same way as closeAllQuietly.
	 */
	public static boolean resetAllQuietly(Object... resets) {
		boolean success = true;
		for (Object reset : resets) {
			// As with closing, every object is reset, even after a failure.
			success = resetQuietly(reset) && success;
		}
		return success;
	}

	public static boolean rollbackQuietly(Object rollback) {
		try {
			// This returns true even when no rollback method exists. A null argument fails inside
			// invoke and returns false.
			ClassUtils.invoke(rollback, "rollback");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Convert object to InputStream.
	 * <p>Currently support: java.net.URL, java.io.InputStream, byte[], java.io.File, java.lang.String, javax.activation.DataHandler, javax.activation.DataSource
	 * 
	 * @param object
	 * @return
	 * @throws IOException
	 */
	public static InputStream toInputStream(Object object) throws IOException {
		if (object == null) {
			throw new NullPointerException("Cannot convert null into InputStream");
		}
		
		// An InputStream is returned as is, and a URL or File opens a new stream. The caller owns
		// and must close whatever is returned.
		if (URL.class.isAssignableFrom(object.getClass())) {
			return new URLDataSource((URL) object).getInputStream();
		}
		if (InputStream.class.isAssignableFrom(object.getClass())) {
			return (InputStream) object;
		}
		if (byte[].class.isAssignableFrom(object.getClass())) {
			return new ByteArrayInputStream((byte[]) object);
		}
		if (DataHandler.class.isAssignableFrom(object.getClass())) {
			return ((DataHandler) object).getInputStream();
		}
		
		if (DataSource.class.isAssignableFrom(object.getClass())) {
			return ((DataSource) object).getInputStream();
		}
		if (String.class.isAssignableFrom(object.getClass())) {
			// getBytes() uses the platform default charset.
			return new ByteArrayInputStream(((String)object).getBytes());
		}
		if (File.class.isAssignableFrom(object.getClass())) {
			return new FileInputStream((File)object);
		}

		// InvalidClassException is an IOException, so unsupported types surface through the
		// declared throws clause.
		throw new InvalidClassException("Cannot convert object of type " + object.getClass().getName() + " into an InputStream");
	}

	/**
	 * Convert object to {@link DataSource}
	 * 
	 * @param object
	 * @return
	 * @throws IOException
	 */
	public static DataSource toDataSource(Object object) throws IOException {
		byte[] bytes = null;
		String contentType = null;
		String fileName = null;

		if (object == null) {
			throw new NullPointerException("Cannot convert null into DataSource");
		}

		if (object instanceof DataHandler) {
			return ((DataHandler) object).getDataSource();
		}

		if (object instanceof DataSource) {
			return (DataSource) object;
		}

		// byte[] and String are Serializable too, so they must be checked first to keep their raw
		// bytes instead of a serialized form.
		if (object instanceof byte[]) {
			bytes = (byte[]) object;
		} else if (object instanceof String) {
			bytes = ((String) object).getBytes();
		} else if (object instanceof InputStream) {
			// toByteArray, inherited from Commons IO, reads the stream to its end and leaves it
			// open.
			bytes = toByteArray((InputStream) object);
		} else if (object instanceof Serializable) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new ObjectOutputStream(baos).writeObject(object);
			bytes = baos.toByteArray();
			// Serialized objects get a fixed content type, so Tika detection is skipped for them.
			contentType = "application/x-java-serialized-object";
		}

		if (bytes != null) {
			if (contentType == null || contentType.trim().isEmpty()) {
				contentType = getContentType(bytes);
			}
			ByteArrayDataSource dataSource = new ByteArrayDataSource(bytes, contentType);
			// fileName is never assigned before this point, so the data source's name is set to
			// null.
			dataSource.setName(fileName);
			return dataSource;
		}

		throw new InvalidClassException("Cannot convert object of type " + object.getClass().getName() + " into a DataSource");
	}

	public static String getContentType(byte[] bytes) {
		return getContentType(new ByteArrayInputStream(bytes));
	}

	/**
	 * Detect the content type with Tika; "text/xml" is reported as "application/xml".
	 */
	public static String getContentType(InputStream inputStream) {
		// Consumes the stream. Returns null if detection throws. The type is set before the
		// content is parsed, so it is kept when parsing fails, e.g. at the handler's write limit.
		Metadata metadata = new Metadata();
		try {
			ContentHandler contenthandler = new BodyContentHandler();
			// AutoDetectParser chooses a concrete parser from the detected type and records that
			// type in the metadata.
			Parser parser = new AutoDetectParser();
			parser.parse(inputStream, contenthandler, metadata, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String contentType = metadata.get("Content-Type");

		if ("text/xml".equalsIgnoreCase(contentType)) {
			contentType = "application/xml";
		}
		
		return contentType;
	}

	public static String toString(Throwable t) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(baos);
		t.printStackTrace(out);
		return baos.toString();
	}

	public static void checkMediaType(InputStream inputStream) throws IOException, SAXException, TikaException {
		// The whole stream is parsed, with body text written to the wrapped XML handler. Results
		// are only printed and nothing is returned.
		Metadata metadata = new Metadata();
		Parser parser = new AutoDetectParser();
		ContentHandler contenthandler = new ToXMLContentHandler();
		contenthandler = new BodyContentHandler(contenthandler);
		parser.parse(inputStream, contenthandler, metadata, null);
		
		MediaType type = MediaType.parse(metadata.get("Content-Type"));
        MediaTypeRegistry registry = MediaTypeRegistry.getDefaultRegistry();
        
        // This is the result kept when the type is null or its supertype chain never reaches a
        // listed type.
        MediaType contentType = MediaType.OCTET_STREAM;
        
        System.out.println("type = " + type);
        
		System.out.println(contenthandler.toString());
        
		// Each step moves to the registry's supertype until one of octet-stream, XML or ZIP
		// matches or the chain ends in null.
		while (type != null){
			if (type.equals(MediaType.OCTET_STREAM)) {
				contentType = MediaType.OCTET_STREAM;
				break;
			}
			if (type.equals(MediaType.APPLICATION_XML)) {
				contentType = MediaType.APPLICATION_XML;
				break;
			}
			if (type.equals(MediaType.APPLICATION_ZIP)) {
				contentType = MediaType.APPLICATION_ZIP;
				break;
			}			
			type = registry.getSupertype(type);
			System.out.println(type);
        }
		
		System.out.println("contentType = " + contentType + " -- " + MediaType.APPLICATION_XML);

	}
	
	/**
	 * Runs checkMediaType on one local file and prints what it finds.
	 */
	public static void main(String[] args) throws IOException, SAXException, TikaException {
		checkMediaType(new FileInputStream(new File("g://CinResponse.xml")));
	}
}
