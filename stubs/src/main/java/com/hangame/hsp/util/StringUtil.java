// Stand-in for the host SDK's string helper: URL-encodes UTF-8.
package com.hangame.hsp.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class StringUtil {
    private StringUtil() {
    }

    public static String getUrlEncodedString(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
