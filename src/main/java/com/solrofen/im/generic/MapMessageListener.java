/*
 * Callback contract that receives a message head with its payload as a raw Map.
 */
package com.solrofen.im.generic;

import java.util.Map;

public interface MapMessageListener {

    public boolean onMessage(MessageHead head, Map map);
}
