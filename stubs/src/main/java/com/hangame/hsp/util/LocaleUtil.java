// Stand-in for the host SDK's locale helper: the default locale's country.
package com.hangame.hsp.util;

import java.util.Locale;

public final class LocaleUtil {
    private LocaleUtil() {
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
