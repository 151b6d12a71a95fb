// Stand-in for the host SDK's member login: a guest login, an OAuth login that needs a token and
// a mapping that needs a logged-in member. Each answers its handler and sets the member id.
package com.hangame.hsp.auth.login;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.core.HSPResHandler;

import java.util.UUID;

public final class HSPLoginService {
    private static final String CATEGORY = "LOGINSERVICE";
    private static volatile boolean sWelcomeLogin;

    private HSPLoginService() {
    }

    public static void setWelcomeLogin(boolean welcomeLogin) {
        sWelcomeLogin = welcomeLogin;
    }

    public static boolean isWelcomeLogin() {
        return sWelcomeLogin;
    }

    public static void guestLogin(HSPResHandler handler) {
        HSPCore.getInstance().setMemberID("guest-" + UUID.randomUUID());
        handler.onReceive(null, HSPResult.getSuccessResult(CATEGORY), null);
    }

    public static void loginByOAuth(String provider, OAuthData auth, HSPResHandler handler) {
        HSPResult result;
        if (auth == null || auth.getAccessToken() == null || auth.getAccessToken().isEmpty()) {
            result = HSPResult.getResult(CATEGORY, 16386, "no OAuth token");
        } else {
            HSPCore.getInstance().setMemberID(provider + "-" + Integer.toHexString(auth.getAccessToken().hashCode()));
            result = HSPResult.getSuccessResult(CATEGORY);
        }
        handler.onReceive(null, result, null);
    }

    public static void mapByOAuth(String provider, OAuthData auth, HSPResHandler handler) {
        mapByOAuth(provider, auth, "N", handler);
    }

    public static void mapByOAuth(String provider, OAuthData auth, String overwriteYN, HSPResHandler handler) {
        HSPResult result;
        if (HSPCore.getInstance().getMemberID() == null) {
            result = HSPResult.getResult(CATEGORY, 16387, "no member to map");
        } else if (auth == null || auth.getAccessToken() == null || auth.getAccessToken().isEmpty()) {
            result = HSPResult.getResult(CATEGORY, 16386, "no OAuth token");
        } else {
            result = HSPResult.getSuccessResult(CATEGORY);
        }
        handler.onReceive(null, result, null);
    }
}
