/*
 * Lets a background reader post its outcome to a Handler's thread: text as the message object
 * under MSG_TEXT, or an empty MSG_ERROR. Each message is obtained from that handler and sent back
 * to it.
 */
package com.norletor.lib.SMARTSettings;

import android.os.Handler;

/**
 * Reports a reader's result to a handler: what 0 with the text as obj, or what 1 for an error.
 */
public class MessageSender {

	public static final int MSG_TEXT = 0;
	public static final int MSG_ERROR = 1;

	private final Handler handler;

	public MessageSender(Handler handler) {
		this.handler = handler;
	}

	public void sendText(String text) {
		handler.obtainMessage(MSG_TEXT, text).sendToTarget();
	}

	public void sendError() {
		handler.obtainMessage(MSG_ERROR).sendToTarget();
	}
}
