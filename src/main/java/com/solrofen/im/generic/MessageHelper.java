/*
 * Offers a send method that takes a message name, a head, a recipient, the recipient's country and
 * a GenericMap payload.
 */
package com.solrofen.im.generic;

public class MessageHelper {

    public void send(String messageName, MessageHead messageHead, String to, String toCountry, GenericMap genericMap) {
    }
}
