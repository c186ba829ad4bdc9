/*
 * Joins the bytes and map callback contracts into one listener type.
 */
package com.solrofen.im.generic;

public interface GenericMessageListener extends BytesMessageListener, MapMessageListener {

}
