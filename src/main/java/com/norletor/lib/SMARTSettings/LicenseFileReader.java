/*
 * Loads licence text on whatever thread runs it and reports exactly one outcome to a
 * MessageSender. An already opened resource stream wins; only without one is the name opened
 * through the fetcher. ResourceFetcher then reads the stream as UTF-8 and closes it. An
 * IOException from opening or reading is logged and sent as an error instead of text.
 */
package com.norletor.lib.SMARTSettings;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a licence document off the main thread: the given resource stream when there is one,
 * else the file or URL through the fetcher. The text, or an error, goes to the sender.
 */
public class LicenseFileReader implements Runnable {

	private static final String TAG = "LicenseFileReader";

	private final String fileName;
	private final IUrlFetcher urlFetcher;
	private final InputStream resourceStream;
	private final ResourceFetcher resourceFetcher;
	private final MessageSender sender;

	public LicenseFileReader(String fileName, IUrlFetcher urlFetcher, InputStream resourceStream,
			ResourceFetcher resourceFetcher, MessageSender sender) {
		this.fileName = fileName;
		this.urlFetcher = urlFetcher;
		this.resourceStream = resourceStream;
		this.resourceFetcher = resourceFetcher;
		this.sender = sender;
	}

	@Override
	public void run() {
		String text;
		try {
			InputStream in = resourceStream != null ? resourceStream : urlFetcher.open(fileName);
			text = resourceFetcher.read(in);
		} catch (IOException e) {
			Log.e(TAG, "Failed to read licence: " + fileName, e);
			sender.sendError();
			return;
		}
		sender.sendText(text);
	}
}
