// Stand-in for the cleaner library's threads: a background pool and the main thread's queue.
package master.app.libcleaner.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runOnPool(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        postOnUiDelayed(runnable, 0);
    }

    public static void postOnUiDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
