/*
 * Parses the name as a java.net.URL and returns its openStream, for any protocol that URL
 * supports.
 */
package com.norletor.lib.SMARTSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens an http or https URL.
 */
public class UrlFetcher implements IUrlFetcher {

	@Override
	public InputStream open(String name) throws IOException {
		return new URL(name).openStream();
	}
}
