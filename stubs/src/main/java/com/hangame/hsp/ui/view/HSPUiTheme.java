// Stand-in for the host SDK's UI theme: an item is the system property hsp.theme.<KEY>, unset -> null.
package com.hangame.hsp.ui.view;

public class HSPUiTheme {
    public String getUiThemeItem(String key) {
        return System.getProperty("hsp.theme." + key);
    }
}
