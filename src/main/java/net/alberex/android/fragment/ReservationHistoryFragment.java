/*
 * Lists the logged-in user's reservation history, newest first. loadHistory runs when the view is
 * created and on the refresh action. It sets an empty adapter and the loading text, shows the
 * progress bar and sends the history request. A ReservationResponse event hides the progress bar
 * and fills the list from the reservation provider. Without a login, only a message is shown and
 * nothing is requested.
 */
package net.alberex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.MainActivity;
import net.alberex.android.R;
import net.alberex.android.adapter.ReservationListAdapter;
import net.alberex.android.communication.requests.ReservationRequest;
import net.alberex.android.communication.responses.ReservationResponse;
import net.alberex.android.global.ReservationDataProvider;
import net.alberex.android.model.Reservation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReservationHistoryFragment extends ListFragment {

    public static ReservationHistoryFragment newInstance() {
        ReservationHistoryFragment fragment = new ReservationHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ReservationHistoryFragment() {
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reservation_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // Only the refresh item is handled here; other items go to the default handling, whose
        // result is returned.
        if (item.getItemId() == R.id.action_refresh) {
            loadHistory();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadHistory();
    }

    private void showProgress() {
        MainActivity myActivity = (MainActivity) this.getActivity();
        if (myActivity != null) {
            myActivity.setSupportProgressBarVisibility(true);
        }
    }

    private void hideProgress() {
        MainActivity myActivity = (MainActivity) this.getActivity();
        if (myActivity != null) {
            myActivity.setSupportProgressBarVisibility(false);
        }
    }

    private void loadHistory() {
        if (CarSharingApplication.userDataProvider().isLoggedIn()) {
            setEmptyText(getString(R.string.reservation_history_loading));
            // An empty adapter clears the old rows so the loading text shows while the request
            // runs.
            ReservationListAdapter listAdapter = new ReservationListAdapter(
                    getActivity(), R.layout.reservation_item, new ArrayList<Reservation>());
            setListAdapter(listAdapter);
            showProgress();
            new ReservationRequest().requestReservationHistory();
        } else {
            setEmptyText(getString(R.string.reservation_history_not_logged_in));
        }
    }

    private void refreshListReservationHistoryData() {
        // The list can only be filled while the fragment has its view.
        if (getView() == null) return;

        // Sorted in descending order by original start time, because rhs is compared to lhs: a
        // reservation starting at 12:00 comes before one starting at 10:00.
        List<Reservation> reservationList = CarSharingApplication.reservationDataProvider().getReservationListHistory();

        // newest reservations first
        Collections.sort(reservationList, (lhs, rhs) -> rhs.getOriginalStartTime().compareTo(lhs.getOriginalStartTime()));

        // Replaces the loading text; this text shows only if the list is empty.
        this.setEmptyText(getString(R.string.no_reservations));
        ReservationListAdapter listAdapter = new ReservationListAdapter(getActivity(), R.layout.reservation_item, reservationList);
        setListAdapter(listAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReservationDataUpdated(ReservationDataProvider.ReservationDataUpdateEvent e) {
        // Data changes refresh the list without touching the progress bar.
        this.refreshListReservationHistoryData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReservationResponse(ReservationResponse response) {
        // The response ends the progress shown in loadHistory before the list is refilled.
        this.hideProgress();
        this.refreshListReservationHistoryData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // register to greenrobot/eventbus
        CarSharingApplication.eventBus().register(this);
    }

    @Override
    public void onDetach() {
        // unregister from greenrobot/eventbus
        CarSharingApplication.eventBus().unregister(this);
        super.onDetach();
    }
}
