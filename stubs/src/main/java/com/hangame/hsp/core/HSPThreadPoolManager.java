// Stand-in for the host SDK's thread pool.
package com.hangame.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HSPThreadPoolManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private HSPThreadPoolManager() {
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
