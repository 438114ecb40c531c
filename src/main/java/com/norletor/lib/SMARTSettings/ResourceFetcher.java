/*
 * Drains a stream into memory in 8 KB reads and decodes the whole result as UTF-8.
 */
package com.norletor.lib.SMARTSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads an opened stream to its end as UTF-8 text, and closes it.
 */
public class ResourceFetcher {

	public String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Decoding once at the end keeps a multi-byte character that is split across two reads
			// intact.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
