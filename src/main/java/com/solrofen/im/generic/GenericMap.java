/*
 * String-keyed HashMap with typed getters and setters. Each getter returns the stored value only
 * when its runtime class is exactly the requested type, and otherwise returns a default of false,
 * 0 or null.
 */
package com.solrofen.im.generic;

import java.util.HashMap;

public class GenericMap extends HashMap<String, Object> {

    public boolean getBoolean(String key) {
        Object value = get(key);
        // An Integer stored under the key, or a missing key, yields false rather than an
        // exception.
        if (value != null && value.getClass().equals(Boolean.class)) {
            return (boolean)value;
        }
        return false;
    }

    public void setBoolean(String key, boolean value) {
        this.put(key, value);
    }

    public int getInt(String key) {
        Object value = get(key);
        if (value != null && value.getClass().equals(Integer.class)) {
            return (int)value;
        }
        return 0;
    }

    public void setInt(String key, int value) {
        this.put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        if (value != null && value.getClass().equals(String.class)) {
            return (String)value;
        }
        return null;
    }

    public void setString(String key, String value) {
        // A null value is skipped, so any earlier value under the key stays in place.
        if (value != null) {
            this.put(key, value);
        }
    }

    public byte[] getBytes(String key) {
        Object value = get(key);
        if (value != null && value.getClass().equals(byte[].class)) {
            return (byte[])value;
        }
        return null;
    }

    public void setBytes(String key, byte[] bytes) {
        // Null and zero-length arrays are not stored, so getBytes then returns whatever was there
        // before, or null.
        if (bytes != null && bytes.length > 0) {
            this.put(key, bytes);
        }
    }
}
