// Stand-in for the host SDK's screen address: a registered name and its parameters.
package com.hangame.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HSPUiUri {
    private final String mName;
    private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

    HSPUiUri(String name, String defaultParameters) {
        mName = name;
        if (defaultParameters != null && !defaultParameters.isEmpty()) {
            for (String pair : defaultParameters.split("&")) {
                int eq = pair.indexOf('=');
                mParameters.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
    }

    public String getName() {
        return mName;
    }

    public String getParameter(String name) {
        return mParameters.get(name);
    }

    public void setParameter(String name, String value) {
        mParameters.put(name, value);
    }

    @Override
    public String toString() {
        return mName + mParameters;
    }
}
