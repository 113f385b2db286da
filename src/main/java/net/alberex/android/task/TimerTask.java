/*
 * Counts up or down on a background thread and publishes one Date per second, holding elapsed or
 * remaining milliseconds. doInBackground sets the direction and deadline from the order of its
 * parameters. The loop and onProgressUpdate both test the deadline with deadlineReached, so the
 * listener fires from the final progress update on the UI thread.
 */
package net.alberex.android.task;

import android.os.AsyncTask;

import java.util.Date;

/**
 * Generic task that counts down or up and notifies a listener as soon as the deadline is reached.
 *
 * All date values are within milliseconds. Use integer times 1000 to convert from integer to millis.
 *
 */
public class TimerTask extends AsyncTask<Date, Date, Void> {
    public interface OnDeadlineReachedListener {
        /**
         * Notifies a listener that a deadline (i.e. end time) has been reached.
         *
         */
        public void onDeadlineReached();
    }

    private OnDeadlineReachedListener mListener = null;

    /**
     * -1 means no deadline: deadlineReached stays false and the loop runs until interrupted.
     */
    private long mDeadlinePeriod = -1;

    private boolean countUp = true;

    public TimerTask() {
        super();
    }

    @Override
    protected void onProgressUpdate(Date... values) {
        if (deadlineReached(values[0]) && mListener != null) {
            mListener.onDeadlineReached();
        }
    }

    /**
     * Counting up ends once elapsed time exceeds the period; counting down ends when the remaining
     * time has been clamped to 0.
     */
    private boolean deadlineReached(Date date) {
        long cur_time = date.getTime();

        if (countUp) {
            return (mDeadlinePeriod > 0 && cur_time > mDeadlinePeriod);
        } else {
            return (mDeadlinePeriod > 0 && cur_time < 1);
        }

    }

    @Override
    protected Void doInBackground(Date... params) {
        long startTime = new Date().getTime();
        long endTime;

        if (params.length > 0) {
            startTime = params[0].getTime();
        }

        // With no second date, or a null one, the timer counts up from params[0] (or from now)
        // with no deadline.
        if (params.length > 1 && params[1] != null) {
            // A reversed pair counts down to params[0]; for example, 12:00:10 and 12:00:00 give a
            // 10,000 ms period starting at 12:00:00.
            if (params[0].after(params[1])) {
                countUp = false;
                startTime = params[1].getTime();
                endTime = params[0].getTime();
                mDeadlinePeriod = endTime - startTime;
            } else {
                // Otherwise it counts up from params[0] until the elapsed time passes params[1]
                // minus params[0].
                endTime = params[1].getTime();
                mDeadlinePeriod = endTime - startTime;
            }
        }

        try {
            while (true) {
                long cur_time = new Date().getTime();
                Date date;

                if (countUp) {
                    date = new Date(cur_time - startTime);
                } else {
                    long millis_left = startTime + mDeadlinePeriod - cur_time;

                    // Clamping to 0 lets the countdown test cur_time < 1 match.
                    if (millis_left < 1) {
                        millis_left = 0;
                    }

                    date = new Date(millis_left);
                }


                publishProgress(date);

                if (deadlineReached(date)) {
                    break;
                }
                
                // An interruption, such as cancel(true), ends the loop without notifying the
                // listener.
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) { }

        return null;
    }

    public void setOnDeadlineReachedListener(OnDeadlineReachedListener listener) {
        mListener = listener;
    }
}
