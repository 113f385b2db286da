/*
 * Shows the damage descriptions stored with the current reservation and offers two actions:
 * calling the service hotline through the injected CallFeature, or continuing, which notifies the
 * hosting activity through OnDamageReportFragmentInteractionListener. The reservation is read from
 * shared preferences each time the view is built. While attached, the fragment registers a
 * broadcast receiver for reservation-update broadcasts on its activity and unregisters it on
 * detach.
 */
package net.alberex.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.communication.requests.CarReservationHandlingRequest;
import net.alberex.android.features.CallFeature;
import net.alberex.android.model.Reservation;
import net.alberex.android.util.Keys;

public class DamageReportFragment extends Fragment implements View.OnClickListener {

    private OnDamageReportFragmentInteractionListener mListener;

    private ReservationBroadcastReceiver mIntentReceiver;

    @Inject
    protected CallFeature callFeature;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DamageReportFragment.
     */
    public static DamageReportFragment newInstance() {
        DamageReportFragment fragment = new DamageReportFragment();
        return fragment;
    }

    public DamageReportFragment() {
        // Injection happens in the constructor, so the application component must exist before any
        // instance is created, including when the system recreates the fragment.
        CarSharingApplication.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_damage_report, container, false);

        Reservation reservation = Reservation.loadFromSharedPreferences(getActivity());

        ListView list = (ListView) rootView.findViewById(R.id.DamageReportList);
        // The adapter gets an array copied from the descriptions at this moment, so later changes
        // to the reservation show only after the view is rebuilt.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, reservation.getDamageDescription().toArray(
                new String[reservation.getDamageDescription().size()]));
        list.setAdapter(adapter);

        Button buttonContinue = (Button) rootView.findViewById(R.id.DamageReportButtonContinue);
        buttonContinue.setOnClickListener(this);

        Button buttonCall = (Button) rootView.findViewById(R.id.DamageReportButtonCall);
        buttonCall.setOnClickListener(this);

        // The empty-list placeholder stays visible only when there are no damage descriptions.
        if (reservation.getDamageDescription().size() > 0) {
            rootView.findViewById(R.id.DamageReportEmptyListText).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener, or attaching fails with a
            // ClassCastException naming the activity.
            mListener = (OnDamageReportFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDamageReportFragmentInteractionListener");
        }

        mIntentReceiver = new ReservationBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Keys.BROADCAST_RESERVATION_UPDATED);
        getActivity().registerReceiver(mIntentReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Pairs with the registration in onAttach; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mIntentReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.DamageReportButtonCall) {
            callFeature.callServiceHotline(getActivity());
        }
        else if (v.getId() == R.id.DamageReportButtonContinue) {
            boolean reservationRequestRunning = CarReservationHandlingRequest.isReservationStateAlteringRequestRunning();
            // Continue does nothing while a reservation-state-altering request is running, or when
            // the config_show_car_open_damage_report_view flag is false.
            if (!reservationRequestRunning && getResources().getBoolean(R.bool.config_show_car_open_damage_report_view)) {
                mListener.onDamageReportRead();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnDamageReportFragmentInteractionListener {
        /**
         * Called when the user continues past the damage list while no reservation-altering
         * request is running.
         */
        public void onDamageReportRead();
    }

    /**
     * Receives the reservation-updated broadcasts registered in onAttach; its onReceive leaves the
     * screen unchanged.
     */
    private class ReservationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // intentionally empty
        }
    }
}
