/*
 * Stand-in for Google's Instance ID: the token is made when first asked and kept; a run or test
 * may set unavailable so that no token is given.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    public static volatile boolean unavailable = false;

    private static InstanceID instance;
    private String token;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        if (unavailable) {
            return null;
        }
        if (token == null) {
            token = scope + ":" + authorizedEntity + ":" + UUID.randomUUID();
        }
        return token;
    }
}
