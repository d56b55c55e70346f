/*
 * Resolves a resource name to a URL by trying several class and class loader lookups in turn,
 * keeping the first one that finds it; getURL returns null if none does.
 */
package com.altetra.common.utils;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

public class ResourceUtil {
	URL url = null;

	public ResourceUtil(String resourceName) {
		url = this.getClass().getResource(resourceName);

		if (url == null)
			url = Thread.currentThread().getContextClassLoader()
					.getResource(resourceName);

		if (url == null)
			url = Thread.currentThread().getClass().getResource(resourceName);

		if (url == null)
			url = ClassLoader.getSystemResource(resourceName);

		// An I/O error in this last lookup is printed, and url stays null.
		try {
			if (url == null) {
				Enumeration<URL> resources = ClassLoader.getSystemResources(resourceName);
				if (resources.hasMoreElements())
					url = resources.nextElement();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public URL getURL() {
		return this.url;
	}

}
