/*
 * Opens a file by path, decoding it as gzip when the name ends in .gz.
 */
package com.norletor.lib.SMARTSettings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Opens a local file; a file whose name ends in ".gz" is read gunzipped.
 */
public class LocalFileFetcher implements IUrlFetcher {

	@Override
	public InputStream open(String name) throws IOException {
		InputStream in = new FileInputStream(name);
		if (name.endsWith(".gz")) {
			try {
				return new GZIPInputStream(in);
			} catch (IOException e) {
				// The gzip header is read in the constructor, so on failure the file stream is
				// closed before rethrowing.
				in.close();
				throw e;
			}
		}
		return in;
	}
}
