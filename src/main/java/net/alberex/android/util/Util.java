package net.alberex.android.util;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.alberex.android.CarSharingApplication;

/**
 * Helpers shared by the screens: tasks, distances, addresses and links.
 */
public class Util {

    /**
     * Runs the task on the thread pool, so several tasks (timers, address lookups) run side by
     * side.
     */
    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Great-circle distance in whole metres; -1 when either position is unknown.
     */
    public static int latLngDistance(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return -1;
        }
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return Math.round(results[0]);
    }

    /**
     * Metres below one kilometre, kilometres with one decimal above; a negative distance shows no
     * number.
     */
    public static void setDistanceText(TextView textView, int distance) {
        if (distance < 0) {
            textView.setText("");
        } else if (distance < 1000) {
            textView.setText(String.format(Locale.getDefault(), "%d m", distance));
        } else {
            textView.setText(String.format(Locale.getDefault(), "%.1f km", distance / 1000f));
        }
    }

    public static void openURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * The address lines of the first match joined by ", ", or null when there is none.
     */
    public static String getAddressForLatLng(LatLng latLng) throws IOException {
        if (latLng == null) {
            return null;
        }
        Geocoder geocoder = new Geocoder(CarSharingApplication.currentContext(), Locale.getDefault());
        List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        Address address = addresses.get(0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        return TextUtils.join(", ", lines);
    }
}
