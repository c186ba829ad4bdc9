/*
 * Forwards each generic message, whether it arrives as raw bytes or as a map, to the one listener
 * the app sets, and answers false while none is set. Setting and forwarding lock the same
 * instance, so a listener change waits for any delivery in progress.
 */
package com.solrofen.im;

import com.solrofen.im.generic.GenericMessageListener;
import com.solrofen.im.generic.MessageHead;

import java.util.Map;

/**
 * Receives the generic messages of the native library and hands them to the app's listener.
 */
public class GenericMessageManager implements GenericMessageListener {
	private UserAgentProxy proxy;
	private GenericMessageListener listener;

	protected GenericMessageManager(UserAgentProxy proxy) {
		this.proxy = proxy;
	}

	public synchronized void setListener(GenericMessageListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized boolean onMessage(MessageHead head, byte[] bytes) {
		// The listener's own answer is returned, so false means nobody took the message.
		return listener != null && listener.onMessage(head, bytes);
	}

	@Override
	public synchronized boolean onMessage(MessageHead head, Map map) {
		return listener != null && listener.onMessage(head, map);
	}
}
