// Stand-in for the host SDK's view events: listeners told of each view that closes.
package com.hangame.hsp.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ViewEventManager {
    public interface CloseViewEventListener {
        void onCloseView(HSPUiUri uiUri);
    }

    private static final List<CloseViewEventListener> LISTENERS = new CopyOnWriteArrayList<CloseViewEventListener>();

    private ViewEventManager() {
    }

    public static void addCloseViewEventListener(CloseViewEventListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeCloseViewEventListener(CloseViewEventListener listener) {
        LISTENERS.remove(listener);
    }

    /** Listeners may remove themselves while they are told. */
    static void fireCloseView(HSPUiUri uri) {
        for (CloseViewEventListener listener : LISTENERS) {
            listener.onCloseView(uri);
        }
    }
}
