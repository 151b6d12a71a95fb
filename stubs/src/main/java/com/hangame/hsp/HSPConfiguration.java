// Stand-in for the host SDK's configuration: the build type and debug level, read at call time
// from the system properties hsp.buildType ("toast" or "onebuild") and hsp.debugLevel.
package com.hangame.hsp;

import android.content.Context;

public final class HSPConfiguration {
    private static final HSPConfiguration INSTANCE = new HSPConfiguration();

    public static HSPConfiguration getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isToastType() {
        return "toast".equalsIgnoreCase(System.getProperty("hsp.buildType"));
    }

    public boolean isOneBuildType() {
        return "onebuild".equalsIgnoreCase(System.getProperty("hsp.buildType"));
    }

    public String getDebugLevel() {
        return System.getProperty("hsp.debugLevel");
    }
}
