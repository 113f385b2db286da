package net.alberex.android.task;

import android.os.AsyncTask;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Publishes the remaining time once per second for args[0] + 1 ticks. For example, 3 shows 00:03,
 * 00:02, 00:01 and 00:00 over about 3 seconds before the listener fires.
 */
public class CountdownTask extends AsyncTask<Integer, Date, Void> {

    /**
     * Callback interface for countdown finished event.
     *
     */
    public interface OnCountdownListener {
        public void onCountdownFinished();
    }

    /**
     * SimpleDateFormat is not thread-safe; it is only used from onProgressUpdate on the UI thread.
     */
    DateFormat formatter = new SimpleDateFormat("mm:ss");

    TextView mTextView;

    OnCountdownListener mListener = null;

    public CountdownTask(TextView textView) {
        super();
        mTextView = textView;
        // The Date holds a duration, so it is formatted without a time zone offset.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected void onProgressUpdate(Date... values) {
        mTextView.setText(formatter.format(values[0]));
    }

    @Override
	protected Void doInBackground(Integer... args) {
        long startTime = new Date().getTime();

        // Checked inside doInBackground, so the exception is thrown on the worker thread.
        if (args.length < 1 || args[0] < 1) {
            throw new IllegalArgumentException("First argument must be an integer > 0");
        }

        int timer = args[0];

        // An interrupt, as from cancel(true), ends the loop silently. After a cancel AsyncTask
        // skips onPostExecute, so the listener is not called.
        try {
            while (true) {
                Date date = new Date(timer * 1000L);

                publishProgress(date);

                if (--timer < 0) {
                    break;
                }

                Thread.sleep(1000);
            }
        } catch (InterruptedException e) { }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (mListener != null) {
            mListener.onCountdownFinished();
        }
    }

    /**
     * Sets an event listener that is notified when the task has finished.
     *
     * @param listener listener to notify
     */
    public void setOnCountdownListener(OnCountdownListener listener) {
        mListener = listener;
    }
}
