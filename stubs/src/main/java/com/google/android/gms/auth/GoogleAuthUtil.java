// Stand-in for Google Play services (sign-in and game services): a token for an account and scope,
// kept until it is cleared; like the service, it refuses the main thread.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("calling this from your main thread can lead to deadlock");
        }
        if (accountName == null) {
            throw new IllegalArgumentException("Account name cannot be null");
        }
        return TOKENS.computeIfAbsent(accountName + " " + scope, key -> "ya29." + UUID.randomUUID());
    }

    public static void clearToken(Context context, String token) {
        TOKENS.values().remove(token);
    }
}
