// Stand-in for Google Play services' SupportMapFragment (not available here): its view is a plain
// FrameLayout standing for the map, and getMap() gives the GoogleMap bound to that view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        map = new GoogleMap(mapView);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        // The map view is gone, so the map stops listening for location fixes.
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
        super.onDestroyView();
    }

    /**
     * Returns the map of the current view, or null before onCreateView.
     */
    public GoogleMap getMap() {
        return map;
    }
}
