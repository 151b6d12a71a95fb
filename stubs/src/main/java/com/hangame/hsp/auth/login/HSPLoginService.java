// Stand-in for the host SDK's member login: a guest login, an OAuth login that needs a token and
// a mapping that needs a logged-in member. An IdP token stays mapped to the member it logged in or
// was mapped to; mapping it to another member needs overwrite "Y". Each records its result as the
// login result and answers its handler.
package com.hangame.hsp.auth.login;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.OAuthData;
import com.hangame.hsp.core.HSPResHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class HSPLoginService {
    private static final String CATEGORY = "LOGINSERVICE";
    private static final Map<String, String> MAPPED = new ConcurrentHashMap<String, String>();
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
        answer(handler, HSPResult.getSuccessResult(CATEGORY));
    }

    public static void loginByOAuth(String provider, OAuthData auth, HSPResHandler handler) {
        HSPResult result;
        if (auth == null || auth.getAccessToken() == null || auth.getAccessToken().isEmpty()) {
            result = HSPResult.getResult(CATEGORY, 16386, "no OAuth token");
        } else {
            HSPCore.getInstance().setMemberID(MAPPED.computeIfAbsent(provider + ":" + auth.getAccessToken(),
                    key -> provider + "-" + UUID.randomUUID()));
            result = HSPResult.getSuccessResult(CATEGORY);
        }
        answer(handler, result);
    }

    public static void mapByOAuth(String provider, OAuthData auth, HSPResHandler handler) {
        mapByOAuth(provider, auth, "N", handler);
    }

    public static void mapByOAuth(String provider, OAuthData auth, String overwriteYN, HSPResHandler handler) {
        String member = HSPCore.getInstance().getMemberID();
        HSPResult result;
        if (member == null) {
            result = HSPResult.getResult(CATEGORY, 16387, "no member to map");
        } else if (auth == null || auth.getAccessToken() == null || auth.getAccessToken().isEmpty()) {
            result = HSPResult.getResult(CATEGORY, 16386, "no OAuth token");
        } else {
            String key = provider + ":" + auth.getAccessToken();
            String mapped = MAPPED.get(key);
            if (mapped != null && !mapped.equals(member) && !"Y".equalsIgnoreCase(overwriteYN)) {
                result = HSPResult.getResult(CATEGORY, 16388, "mapped to another member");
            } else {
                MAPPED.put(key, member);
                result = HSPResult.getSuccessResult(CATEGORY);
            }
        }
        answer(handler, result);
    }

    private static void answer(HSPResHandler handler, HSPResult result) {
        HSPSilosService.setLoginResult(result);
        handler.onReceive(null, result, null);
    }
}
