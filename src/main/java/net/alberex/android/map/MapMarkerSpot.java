/*
 * Map marker for one Spot: its location is the spot's position, it uses a fixed base image
 * identifier and drawable, and a click opens the spot detail screen.
 */
package net.alberex.android.map;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.SpotDetailActivity;
import net.alberex.android.model.Spot;

public class MapMarkerSpot extends MapMarkerBase {
    private Spot spot;

    public MapMarkerSpot(MapMarkerController markerController, Spot spot) {
        super(markerController);

        // The component injects this object only after the superclass constructor has run.
        CarSharingApplication.getComponent().inject(this);

        this.spot = spot;
    }

    @Override
    public boolean onClick() {
        Activity activity = CarSharingApplication.currentActivity();
        // With no current activity, a click opens nothing.
        if (activity != null) {
            Intent intent = new Intent(activity, SpotDetailActivity.class);
            // The spot travels as an intent extra, so it must be a type putExtra accepts, such as
            // Parcelable or Serializable.
            intent.putExtra(SpotDetailActivity.EXTRA_KEY_SPOT, spot);
            activity.startActivity(intent);
        }
        // The containers return this as the click result; false lets Google Maps go on with its
        // default marker handling even after the detail screen is started.
        return false;
    }

    @Override
    protected LatLng getLocation() {
        return this.spot.getPosition();
    }

    @NonNull
    @Override
    protected String baseImageIdentifier() {
        return "spot";
    }

    @Override
    protected int getImageResource() {
        return R.drawable.map_marker_normal_default;
    }
}
