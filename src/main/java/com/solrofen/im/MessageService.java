/*
 * Keeps the proxy given to its protected constructor.
 */
package com.solrofen.im;

public class MessageService {
	private UserAgentProxy proxy;

	protected MessageService(UserAgentProxy proxy) {
		this.proxy = proxy;
	}
}
