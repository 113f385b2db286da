/*
 * Collapses bursts of run() calls into one call() on the main thread, made
 * callThresholdMilliseconds after the first run() of the burst; subclasses supply call().
 */
package net.alberex.android.util;

import android.os.Handler;

import net.alberex.android.CarSharingApplication;

public class CallCollapser {

    public long callThresholdMilliseconds = 0;

    private Handler _callTimerHandler = null;
    private Runnable _callRunnable = new Runnable() {
        @Override
        public void run() {
            call();
            _callTimerHandler = null;
        }
    };

    public void run()
    {
        // While a call is pending the handler is non-null, so with a 300 ms threshold, run() at 0,
        // 100 and 200 ms yields one call() near 300 ms; a run() made inside call() is also
        // ignored.
        if (_callTimerHandler == null)
        {
            _callTimerHandler = new Handler(CarSharingApplication.currentContext().getMainLooper());
            _callTimerHandler.postDelayed(_callRunnable, callThresholdMilliseconds);
        }
    }

    public void call() {}
}
