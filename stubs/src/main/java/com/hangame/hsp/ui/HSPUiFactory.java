// Stand-in for the host SDK's screen registry: name -> class and default parameters ("a=b&c=d").
package com.hangame.hsp.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HSPUiFactory {
    private static final Map<String, String[]> REGISTRY = new ConcurrentHashMap<String, String[]>();

    private HSPUiFactory() {
    }

    public static void registerUiUri(String name, String className, String defaultParameters) {
        REGISTRY.put(name, new String[] { className, defaultParameters });
    }

    public static boolean isRegistered(String name) {
        return REGISTRY.containsKey(name);
    }

    /** A name that no class was registered under (the host's own screens) still gives a URI. */
    public static HSPUiUri getUiUri(String name) {
        String[] entry = REGISTRY.get(name);
        return new HSPUiUri(name, entry == null ? null : entry[1]);
    }

    static String getClassName(String name) {
        String[] entry = REGISTRY.get(name);
        return entry == null ? null : entry[0];
    }
}
