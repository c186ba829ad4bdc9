/*
 * Keeps the proxy given to its protected constructor.
 */
package com.solrofen.im;

public class MediaService {
	private UserAgentProxy proxy;

	protected MediaService(UserAgentProxy proxy) {
		this.proxy = proxy;
	}
}
