/*
 * Test PlayerExceptionChecker that, five seconds after construction, cancels its own repeating
 * task and posts OnException(0, "test exception") to the main thread once. SetOnEvent must come
 * before that, since event_ is read in the posted runnable; Destroy stops the task, the Timer and
 * the executor.
 */
package xyz.doikki.norvovia;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TestExceptionChecker implements PlayerExceptionChecker {
    Timer timer_ = new Timer();
    Event event_;
    Handler mainHandler_ = new Handler(Looper.getMainLooper());
    ScheduledFuture<?> task_;
    ScheduledExecutorService exe_;

    public TestExceptionChecker() {
        ScheduledExecutorService exe = Executors.newSingleThreadScheduledExecutor();
        exe_ = exe;

        // 5 秒后在主线程上报一次测试异常
        task_ = exe.scheduleAtFixedRate(() -> {
            // Cancelling on the first run turns the fixed-rate schedule into a single shot.
            task_.cancel(false);
            mainHandler_.post(() -> {
                event_.OnException(0, "test exception");
            });
        }, 5, 5, TimeUnit.SECONDS);
    }

    @Override
    public void Destroy() {
        if (task_ != null && !task_.isCancelled()) {
            task_.cancel(true);
        }

        timer_.cancel();
        exe_.shutdownNow();
    }

    @Override
    public void SetOnEvent(Event event) {
        event_ = event;
    }
}
