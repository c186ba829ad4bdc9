/*
 * Callback contract that receives a message head together with its raw byte payload.
 */
package com.solrofen.im.generic;

public interface BytesMessageListener {

    public boolean onMessage(MessageHead head, byte[] bytes);
}
