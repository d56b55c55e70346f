/*
 * Reads three command-line arguments and prints what the utility classes return for each. It
 * prints the XML file's root tag and detected content type, the country's numeric code and
 * description, and the dateTime parsed and written again. Each printed line depends only on its
 * own argument.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import com.altetra.common.utils.DateUtils;
import com.altetra.common.utils.IOUtils;
import com.altetra.common.utils.ISOUtilManager;
import com.altetra.common.utils.JAXBUtils;

/**
 * Prints what some of the library's calls return for an XML file, a country code and a dateTime.
 * <p>Usage: Example &lt;xml file&gt; &lt;alpha-2 country code&gt; &lt;xml dateTime with offset&gt;
 */
public class Example {
	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		System.out.println("root tag: " + JAXBUtils.getRootTag(file));
		InputStream in = new FileInputStream(file);
		System.out.println("content type: " + IOUtils.getContentType(in));
		// The Object cast fixes which closeQuietly overload runs, and the stream is closed before
		// the country lookups start.
		IOUtils.closeQuietly((Object) in);

		ISOUtilManager iso = ISOUtilManager.getInstance();
		String numeric = iso.getISO3166_1Numeric3CountryCode(args[1]);
		System.out.println("country " + args[1] + ": " + numeric + " " + iso.getISO3166_2Numeric3ToAlphaDescMap(numeric));

		System.out.println("dateTime here: " + DateUtils.toXMLDateTimeFormat(DateUtils.parseXMLDateTimeTZRequired(args[2])));
	}
}
