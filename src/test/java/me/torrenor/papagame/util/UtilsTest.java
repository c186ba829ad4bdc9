/*
 * Checks Utils.getTordariaSignature against fixed expected digests: one map of single values under
 * version 2, then a map with a two-value entry under version 2, and that map without it under
 * version 3.
 */
package me.torrenor.papagame.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;

public class UtilsTest {

    /**
     * Copies into a new ArrayList because the map values are typed ArrayList, while Arrays.asList
     * gives only a fixed-size List.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    @Test
    public void tordariaSignatureSortsParametersAndAppendsSecret() {
        // The entries are put in the order key, country_code, sign_version, which is not
        // alphabetical, so the result does not simply follow insertion order.
        LinkedHashMap<String, ArrayList<String>> params = new LinkedHashMap<>();
        params.put("key", list("t_project_key"));
        params.put("country_code", list("US"));
        params.put("sign_version", list("2"));
        assertEquals("8bbd13b4b13b226b84946ae47c344987", Utils.getTordariaSignature(params, 2, "t_secret_key"));
    }

    @Test
    public void tordariaSignatureWritesListsIndexedAndVersion3IsSha256() {
        LinkedHashMap<String, ArrayList<String>> params = new LinkedHashMap<>();
        params.put("uid", list("42"));
        params.put("ps", list("cc", "paypal"));
        params.put("amount", list("0.99"));
        assertEquals("0e1934063db052e9c1e81fc506bc36b2", Utils.getTordariaSignature(params, 2, "secret"));

        // With ps removed, only uid and amount remain; version 3 is expected to give 64 hex digits
        // rather than the 32 of version 2.
        params.remove("ps");
        assertEquals("ec82f9890450b82e93543e54afd2e6a25a88073392653d33e7bdb0624c663efb",
                Utils.getTordariaSignature(params, 3, "secret"));
    }
}
