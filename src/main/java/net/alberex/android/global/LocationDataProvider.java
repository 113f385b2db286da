/*
 * Holds the territories and spots used on the map, the user's last known position and the map's
 * location source. The constructor queues requests for all territories and spots, and the response
 * subscribers replace each container on success, post an update event, or retry after 3000 ms on
 * failure. setLocationUser stores the position, passes it to the map's listener and posts a
 * LocationUserUpdateEvent. isUserWithinBusinessArea tests that position against the stored
 * territories.
 */
package net.alberex.android.global;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.communication.requests.SpotRequest;
import net.alberex.android.communication.requests.TerritoryRequest;
import net.alberex.android.communication.responses.SpotResponse;
import net.alberex.android.communication.responses.TerritoryResponse;
import net.alberex.android.model.Spot;
import net.alberex.android.model.Territory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocationDataProvider implements LocationSource {

    //region Init
    @Inject protected Context context;

    public LocationDataProvider(EventBus eventBus) {
        // Fills the injected context field before anything else uses this provider.
        CarSharingApplication.getComponent().inject(this);
        _eventBus = eventBus;
        _eventBus.register(this);

        Handler uiHandler = new Handler();
        // Posting to a Handler defers the requests until the current thread's looper runs them,
        // after the constructor has returned and registration is done.
        uiHandler.post(() -> {
            new TerritoryRequest().requestAll();
            new SpotRequest().requestAll();
        });
    }
    //endregion

    //region Data Management
    private EventBus _eventBus;
    /**
     * Set by the map through activate and cleared by deactivate; while null, positions are stored
     * but not forwarded.
     */
    private LocationSource.OnLocationChangedListener onLocationChangedListener;
    private LatLng _locationUser;
    private IndexedModelContainer<Territory> _territoryContainer = new IndexedModelContainer<>();
    private IndexedModelContainer<Spot> _spotContainer = new IndexedModelContainer<>();

    public List<Territory> getTerritoryList() {
        return _territoryContainer.modelList();
    }
    public List<Spot> getSpotList() {
        return _spotContainer.modelList();
    }

    public class TerritoryDataUpdateEvent {
        List<Territory> territoryList;
        /**
         * The list passed here is the container's cached list, not a separate copy.
         */
        TerritoryDataUpdateEvent(List<Territory> list) { territoryList = list; }
    }
    public class SpotDataUpdateEvent { }

    //endregion

    //region Network Event Subscriptions
    //Request Subscribers
    @Subscribe
    public void onTerritoryResponse(TerritoryResponse response) {
        if (response.didSucceed()) {
            // Clearing before saving replaces the whole set, so territories missing from the new
            // response are dropped.
            _territoryContainer.clearEntries();
            _territoryContainer.saveEntryList(response.territoryList);
            // Subscribers get the freshly rebuilt territory list at the moment of the update.
            _eventBus.post(new TerritoryDataUpdateEvent(getTerritoryList()));
        }
        else
            _vehicleTypeRequestRetry.postDelayed(new Runnable() { @Override public void run() { new TerritoryRequest().requestAll(); } } , 3000);
    }
    @Subscribe
    public void onSpotResponse(SpotResponse response) {
        if (response.didSucceed()) {
            _spotContainer.clearEntries();
            // Same replace-then-notify order as territories; the event carries no data, so
            // subscribers read getSpotList.
            _spotContainer.saveEntryList(response.spotList);
            _eventBus.post(new SpotDataUpdateEvent());
        }
        else
            _vehicleTypeRequestRetry.postDelayed(() -> new SpotRequest().requestAll(), 3000);
    }
    /**
     * Shared by both retry paths; created with the provider, so the constructing thread needs a
     * Looper.
     */
    Handler _vehicleTypeRequestRetry = new Handler();
    //endregion

    //region Location Management

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        onLocationChangedListener = null;
    }

    public void setLocationUser(Location userLocation) {
        LatLng location = null;
        if (userLocation != null) {
            // Only latitude and longitude are kept; accuracy, time and other Location fields are
            // dropped.
            location = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            _locationUser = location;
        }
        else
            _locationUser = null;

        // The listener receives a new Location built from the given one, and nothing when the
        // location is null.
        if (null != onLocationChangedListener && null != userLocation)
            onLocationChangedListener.onLocationChanged(new Location(userLocation));

        // Posted even for a null location, so subscribers also learn when the position is lost.
        LocationUserUpdateEvent locationUserUpdateEvent = new LocationUserUpdateEvent(location);
        _eventBus.post(locationUserUpdateEvent);
    }

    public LatLng locationUser() {
        return _locationUser;
    }

    public boolean isUserLocationAvailable() {
        return  null != _locationUser;
    }

    public class LocationUserUpdateEvent {
        public LatLng location;
        public LocationUserUpdateEvent(LatLng location) { this.location = location; }
    }

    @Subscribe
    public void onLocationUserUpdated(LocationUserUpdateEvent event) {
        // This class also receives its own event and sets the same value already stored by
        // setLocationUser.
        _locationUser = event.location;
    }

    public LatLng defaultLocation() {
        // The coordinates come from string resources parsed as doubles; a value that does not
        // parse throws NumberFormatException.
        return new LatLng(Double.valueOf(CarSharingApplication.currentContext().getResources().
                getString(R.string.config_map_territory_default_location_lat)),
            Double.valueOf(CarSharingApplication.currentContext().getResources().
                    getString(R.string.config_map_territory_default_location_lon)));
    }

    //endregion

    public boolean isUserWithinBusinessArea() {
        // Without a known user position the answer is false, whatever the territories are.
        boolean isUserWithinBusinessArea = false;

        if (null == context)
            CarSharingApplication.getComponent().inject(this);

        if (null != _locationUser) {
            // Scans the cached territory list and stops at the first territory that contains the
            // position.
            Iterator<Territory> iterator = _territoryContainer.modelList().iterator();
            while (iterator.hasNext()) {
                Territory territory = iterator.next();
                if (territory.contains(_locationUser)) {
                    isUserWithinBusinessArea = true;
                    break;
                }
            }
        }

        return isUserWithinBusinessArea;
    }
}
