// Stand-in for Facebook's old Session SDK (a sign-in service): the application id.
package com.facebook;

public final class Settings {
    private static volatile String sApplicationId;

    private Settings() {
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }
}
