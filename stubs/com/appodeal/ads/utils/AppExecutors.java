// Stand-in for the Appodeal SDK's executors: a background pool for network work.
package com.appodeal.ads.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AppExecutors {

    public static Executor networkExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "appodeal-network");
            thread.setDaemon(true);
            return thread;
        }
    });
}
