/*
 * Drives a once-per-second OnTick event on the injected event bus and formats durations for
 * display. setTickEnabled starts and stops a self-reposting Runnable on a main-looper Handler. The
 * static helpers split a millisecond value into days, hours, minutes and seconds, and compute the
 * active reservation's remaining or elapsed time using the user's local-to-server clock offset.
 */
package net.alberex.android.global;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.model.Reservation;
import net.alberex.android.model.UserAccount;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class TimeManager {

    //region Init
    private static final long TICK_UPDATE_INTERVAL_MS = 1000;
    /**
     * Non-null exactly while ticking; it is also the stop signal checked by the repeating
     * Runnable.
     */
    private Handler timer;
    /**
     * Filled by dependency injection in the constructor; every tick is posted here.
     */
    @Inject protected EventBus bus;

    public TimeManager() {
        CarSharingApplication.getComponent().inject(this);
    }
    //endregion

    public void setTickEnabled(boolean enabled) {
        if (enabled && timer == null) {
            // restart / enable tick
            timer = new Handler(Looper.getMainLooper());
            // The first tick is posted at once; later ones follow every TICK_UPDATE_INTERVAL_MS.
            timer.post(new Runnable() {
                @Override
                public void run() {
                    // Disabling removes the queued run and sets timer to null, so the loop ends
                    // and a later enable starts the only one.
                    if (timer != null) {
                        bus.post(new OnTick());
                        // Reposting the same Runnable forms the loop; it measures from the end of
                        // each run, so ticks can drift.
                        timer.postDelayed(this, TICK_UPDATE_INTERVAL_MS);
                    }
                }
            });
        } else if (!enabled && timer != null) {
            // stop / disable tick
            timer.removeCallbacksAndMessages(null);
            // Enabling again after this creates a fresh Handler and a new loop.
            timer = null;
        }
    }

    //region Tick
    public class OnTick {

    }

    public static String getFormattedTime(Date date) {
        return getFormattedTime(date, false);
    }

    public static String getFormattedTime(Date date, boolean ignoreSeconds) {
        String formatedTimeString = "";

        // The date's millisecond value is treated as a duration, not as a point in time.
        long millis = date.getTime();
        String formatString = "%1$02d";
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        millis -= TimeUnit.SECONDS.toMillis(seconds);
        long milliSeconds = TimeUnit.MILLISECONDS.toMillis(millis);
        // Example: 93,784,000 ms gives 1 day, then 2 h, 3 min and 4 s, formatted as "1d 2h 3min
        // 04s " with a trailing space.
        if (days > 0)
            formatedTimeString += (days + "d " + hours + "h ");
        else if (hours > 0)
            formatedTimeString += (hours + "h ");
        // Minutes are always shown, even when zero, while hours and days appear only when
        // non-zero; only seconds are zero-padded.
        formatedTimeString += (minutes + "min ");
        if (!ignoreSeconds)
            formatedTimeString += (String.format(formatString, seconds) + "s ");

        return formatedTimeString;
    }

    @Nullable
    public static Long getReservationRunTime() {
        Long interval = null;
        Reservation reservation = CarSharingApplication.reservationDataProvider().getActiveReservation();
        UserAccount user = CarSharingApplication.userDataProvider().getCurrentUser();
        if (reservation != null && user != null) {
            // The time the car was successfully opened is preferred over the reservation's
            // original start time.
            Date startTime = reservation.getOriginalOpenCallSuccessfulTime();
            if (startTime == null)
                startTime = reservation.getOriginalStartTime();

            if (startTime == null)
                Timber.e("No start time for reservation!");
            else {
                Date currentServerTime = new Date();
                long localServerTimeDifferenceInMillis = user.getLocalTimeDifference();
                // Subtracting the user's stored difference moves the device clock onto server
                // time.
                currentServerTime = new Date(currentServerTime.getTime() - localServerTimeDifferenceInMillis);

                interval = currentServerTime.getTime() - startTime.getTime();

                // with an end time, return the remaining time instead of the elapsed time
                Date endTime = reservation.getOriginalEndTime();
                if (endTime != null) {
                    // This equals end minus now; example: start 10:00, end 11:00, server time
                    // 10:20 gives 2,400,000 ms remaining, and negative once the end has passed.
                    interval = endTime.getTime() - startTime.getTime() - interval;
                }
            }
        }
        // Null when there is no active reservation, no user or no start time.
        return interval;
    }
    //endregion
}
