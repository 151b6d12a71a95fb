// Stand-in for the host SDK's login page URLs: the login page of an IdP on the brand's login URL.
package com.hangame.hsp.auth;

import com.hangame.hsp.auth.lnc.LncInfoManager;

public final class AuthPageUrlUtil {
    private AuthPageUrlUtil() {
    }

    public static String getToastLoginPageUrl(String provider) {
        String base = (String) LncInfoManager.getLoginUrlMap()
                .get(LncInfoManager.isToastUsBrand() ? "toastLoginUrl_US" : "toastLoginUrl");
        return base + "login.nhn?snsCd=" + provider + "&clientId=" + LncInfoManager.getIdpClientId();
    }
}
