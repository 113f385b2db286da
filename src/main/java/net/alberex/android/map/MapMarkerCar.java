/*
 * Represents one car on the map. Its image identifier, local drawable and web image URI all switch
 * to the reserved variant when the car's id matches the active reservation's car id, and the base
 * class combines them into the icon. A tap opens the car detail screen with the car and, when the
 * map knows the user's location, the distance to the car. Cars with equal vehicle type and state
 * count as similar, except the actively reserved car, which is never similar to anything.
 */
package net.alberex.android.map;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.alberex.android.CarDetailActivity;
import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.model.Car;
import net.alberex.android.model.Reservation;
import net.alberex.android.model.VehicleType;
import net.alberex.android.util.Util;

import timber.log.Timber;

public class MapMarkerCar extends MapMarkerBase implements ImageLoadingListener {
  private Car _car;

  private final String _imageIdentifierNormal = "car_nor";
  private final String _imageIdentifierActive = "car_act";

  public MapMarkerCar(MapMarkerController controller, Car car) {
    super(controller);
    _car = car;
  }

  @Override
  public boolean onClick() {
    Bundle args = new Bundle();
    try {
      // getMyLocation can throw IllegalStateException; the catch below lets the detail screen
      // still open, just without the distance extra.
      Location mapLocation = _map.getMyLocation();
      if (mapLocation != null) {
        LatLng myLocation = new LatLng(mapLocation.getLatitude(),
          mapLocation.getLongitude());

        int distance = Util.latLngDistance(myLocation, _car.getPosition());
        args.putInt(CarDetailActivity.CAR_EXTRA_DISTANCE, distance);
      }
    } catch (IllegalStateException e) {
      Timber.e(e);
    }
    args.putSerializable(CarDetailActivity.CAR_EXTRA_KEY, _car);

    Intent intent = new Intent(CarSharingApplication.currentActivity(), CarDetailActivity.class);
    intent.putExtras(args);

    CarSharingApplication.currentActivity().startActivity(intent);

    return true;
  }

  @Override
  public boolean isSimilar(MapMarkerBase markerController) {
    // Checking this first keeps the reserved car apart from any group, even when its type and
    // state match another car.
    if (isActiveReservation()) {
      return false;
    }
    if (! (markerController instanceof MapMarkerCar) ) {
      return false;
    }
    MapMarkerCar carMarker = (MapMarkerCar) markerController;
    return carMarker._car.vehicleTypeId == _car.vehicleTypeId && carMarker._car.getState() == _car.getState();
  }

  @Override
  protected LatLng getLocation() {
    return _car.getPosition();
  }

  @Override
  @NonNull
  protected String baseImageIdentifier() {
    return isActiveReservation() ? _imageIdentifierActive : _imageIdentifierNormal;
  }

  @Override
  @Nullable
  protected String getImageUri() {
    // Without a known vehicle type there is no URI, so the base class uses only the cached or
    // local image.
    VehicleType vehicleType = CarSharingApplication.carDataProvider().getVehicleType(_car);
    if (vehicleType != null) {
      return isActiveReservation() ? vehicleType.pinActiveImageURL : vehicleType.pinNormalImageURL;
    }
    return null;
  }

  @Override
  protected int getImageResource() {
    return isActiveReservation() ? R.drawable.poi_car_reserved : R.drawable.poi_car;
  }

  private boolean isActiveReservation() {
    Reservation reservation = CarSharingApplication.reservationDataProvider().getActiveReservation();
    return reservation != null && reservation.getCarId() == _car.getCarId();
  }
}
