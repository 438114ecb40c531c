package com.norletor.lib.SMARTSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens an http or https URL.
 */
public class UrlFetcher implements IUrlFetcher {

	private static final int TIMEOUT_MS = 15000;

	@Override
	public InputStream open(String name) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(name).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		return connection.getInputStream();
	}
}
