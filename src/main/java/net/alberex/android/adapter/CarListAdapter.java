/*
 * Shows a list of Car objects as rows built from the car_item layout, each with license plate,
 * address, fuel level and distance from the user's current location. getView reads rows from
 * mCars, which setCars can replace, and asks the application's location data provider for the user
 * position each time it binds a row; even rows get the light background.
 */
package net.alberex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.model.Car;
import net.alberex.android.util.Util;

/**
 * Adapter for displaying car data
 */
public class CarListAdapter extends ArrayAdapter<Car> {

    private Context mContext;

    private List<Car> mCars;

    public CarListAdapter(Context context, int resource, List<Car> objects) {
        super(context, resource, objects);

        this.mContext = context;
        this.mCars = objects;
    }

    @Override
    public int getCount() {
        // The count comes from mCars rather than the superclass list, so it follows whatever list
        // setCars installed last.
        return mCars.size();
    }

    @Override
    public Car getItem(int position) {
        return mCars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setCars(List<Car> cars) {
        this.mCars = cars;
        // Invalidating tells attached views that the old data is gone, so they rebind from the new
        // list.
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.car_item, null);
        }

        if (position % 2 == 0) {
            v.setBackgroundResource(R.color.background_light);
        } else {
            // A recycled row may come from an even position.
            v.setBackgroundResource(0);
        }

        Car car = mCars.get(position);

        // populate view fields
        TextView title = (TextView) v.findViewById(R.id.CarItemTitle);
        TextView address = (TextView) v.findViewById(R.id.CarItemAddress);
        TextView distanceText = (TextView) v.findViewById(R.id.CarItemDistance);
        TextView energyLevelText = (TextView) v.findViewById(R.id.CarItemEnergyLevel);

        title.setText(car.getLicensePlate());
        address.setText(car.getFormattedAddress());

        // A fuel level of 75 shows as "75 %"; the doubled percent sign is a literal percent, and
        // %d needs an integer value.
        String energyLevelDescription = String.format("%d %%", car.getFuelLevel());
        energyLevelText.setText(energyLevelDescription);

        // calculate distance to the user's position
        int distance = 0;

        LatLng userPosition = CarSharingApplication.locationDataProvider().locationUser();
        // Without a known user position the distance stays 0 and is still passed on, so the
        // distance label is always rewritten, even on a recycled row.
        if(userPosition != null){
            distance = Util.latLngDistance(car.getPosition(), userPosition);
        }

        Util.setDistanceText(distanceText, distance);

        return v;
    }
}
