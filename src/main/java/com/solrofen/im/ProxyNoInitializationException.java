/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.solrofen.im;

public class ProxyNoInitializationException extends RuntimeException {
	public ProxyNoInitializationException(String message) {
		super(message);
	}
}
