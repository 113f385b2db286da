/*
 * Lists all cars from the shared car data provider under a header showing the user's current
 * address, and opens CarDetailActivity for a tapped car with its distance from the user. On view
 * creation it fills the adapter, starts a background address lookup, and issues a CarRequest for
 * the car list when a user location is known. While attached it is registered on the application
 * event bus. Each CarDataUpdateEvent re-sorts the cars by distance from the user on the main
 * thread and pushes them into the adapter.
 */
package net.alberex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alberex.android.CarDetailActivity;
import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.adapter.CarListAdapter;
import net.alberex.android.communication.requests.CarRequest;
import net.alberex.android.global.CarDataProvider;
import net.alberex.android.model.Car;
import net.alberex.android.util.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListFragment extends android.support.v4.app.ListFragment {


    private CarListAdapter mAdapter;
    private TextView mHeader;

    public static ListFragment newInstance() {
        ListFragment fragment = new ListFragment();
        // The options menu must be enabled for onCreateOptionsMenu to run and inflate R.menu.list.
        fragment.setHasOptionsMenu(true);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeader = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.car_list_header, null);
        // The header is added as non-selectable with null data, and it shifts list positions by
        // one, so onListItemClick looks the item up through getItemAtPosition rather than the
        // adapter.
        getListView().addHeaderView(mHeader, null, false);
        mAdapter = new CarListAdapter(getActivity(), R.layout.car_item, CarSharingApplication.carDataProvider().getAllCars());
        setListAdapter(mAdapter);
        Util.executeAsyncTask(new GetAddressTask());


        LatLng userLocation = CarSharingApplication.locationDataProvider().locationUser();
        if(userLocation != null)
        {
            // Without a known user location no car-list request is made here, and the list keeps
            // whatever the provider already holds.
            new CarRequest().requestCarList(userLocation);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A position that maps to the header yields null, which the check below skips.
        Car car = (Car) getListView().getItemAtPosition(position);
        Bundle args = new Bundle();
        int distance = 0;
        if (car != null) {
            LatLng userPosition = CarSharingApplication.locationDataProvider().locationUser();
            if(userPosition != null) {
                // Distance stays 0 when the user location is unknown.
                distance = Util.latLngDistance(car.getPosition(), userPosition);
            }

            args.putSerializable(CarDetailActivity.CAR_EXTRA_KEY, car);
            args.putInt(CarDetailActivity.CAR_EXTRA_DISTANCE, distance);

            Intent intent = new Intent(getActivity(), CarDetailActivity.class);
            intent.putExtras(args);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list, menu);
    }

    @Override
    public void onAttach(Activity activity) {
        CarSharingApplication.eventBus().register(this);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        CarSharingApplication.eventBus().unregister(this);
        super.onDetach();
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarDataUpdate(CarDataProvider.CarDataUpdateEvent e) {
        refreshListCarData();
    }

    private void refreshListCarData() {
        List<Car> cars = CarSharingApplication.carDataProvider().getAllCars();
        final LatLng userLoc = CarSharingApplication.locationDataProvider().locationUser();
        Collections.sort(cars, new Comparator<Car>() {
            @Override
            public int compare(Car lhs, Car rhs) {
                int distance1 = Util.latLngDistance(userLoc, lhs.getPosition());
                int distance2 = Util.latLngDistance(userLoc, rhs.getPosition());
                // Sorts in ascending order of distance: for distances 300 and 1200 the result is
                // -900, so the nearer car comes first.
                return distance1 - distance2;
            }
        });
        mAdapter.setCars(cars);
    }

    private class GetAddressTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Runs the address lookup off the UI thread, and an IOException becomes a null
                // result.
                return Util.getAddressForLatLng(CarSharingApplication.locationDataProvider().locationUser());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Null means the lookup failed, so a fixed not-found message is shown.
            if (result == null) {
                mHeader.setText(R.string.address_not_found);
            } else {
                String headerText;
                String[] address = result.split(",");
                // A three-part address keeps only its first two parts: "Street 1,Town,Country"
                // becomes "Street 1, Town"; any other number of parts shows the full string.
                if (address.length == 3) {
                    headerText = String.format("%s, %s", address[0], address[1]);
                }
                else {
                    headerText = result;
                }
                mHeader.setText(headerText);
            }
        }
    }
}
