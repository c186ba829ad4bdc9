/*
 * Declares an empty public interface, so implementing it adds no required methods.
 */
package com.solrofen.im;

public interface HttpDownloadListener {
}
