// Stand-in for the host SDK's internal state: the lock that a screen holds while it is shown.
package com.hangame.hsp.core;

public final class HSPInternalState {
    private static volatile boolean sLock;

    private HSPInternalState() {
    }

    public static boolean isLock() {
        return sLock;
    }

    public static void lock() {
        sLock = true;
    }

    public static void unlock() {
        sLock = false;
    }
}
