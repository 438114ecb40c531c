/*
 * Turns a name into an open byte stream, so readers can swap file and URL sources.
 */
package com.norletor.lib.SMARTSettings;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a document, named by a local path or a URL, for reading.
 */
public interface IUrlFetcher {
	InputStream open(String name) throws IOException;
}
