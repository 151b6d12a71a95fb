// Stand-in for the host SDK's launching information, read at call time from system properties:
// hsp.usBrand, hsp.idp.<name>.id / .clientId, hsp.toastLoginUrl and hsp.toastLoginUrl_US.
package com.hangame.hsp.auth.lnc;

import java.util.HashMap;
import java.util.Map;

public final class LncInfoManager {
    private LncInfoManager() {
    }

    public static boolean isToastUsBrand() {
        return Boolean.getBoolean("hsp.usBrand");
    }

    public static LncIdpInfo getIdpInfo(String name) {
        String key = "hsp.idp." + name + ".";
        return new LncIdpInfo(System.getProperty(key + "id"), System.getProperty(key + "clientId"));
    }

    /** The game's client id at the toast login. */
    public static String getIdpClientId() {
        return getIdpInfo("toast").getClientId();
    }

    public static Map<String, Object> getLoginUrlMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("toastLoginUrl", System.getProperty("hsp.toastLoginUrl"));
        map.put("toastLoginUrl_US", System.getProperty("hsp.toastLoginUrl_US"));
        return map;
    }
}
