// Stand-in for the host SDK's app helper: asks the package manager whether a package is installed.
package com.hangame.hsp.util;

import android.content.pm.PackageManager;

import com.hangame.hsp.ui.ResourceUtil;

public final class AppUtil {
    private AppUtil() {
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            ResourceUtil.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
