/*
 * Drives the app to the reservation history screen through side-menu row 1 and checks its list,
 * once with a logged-in account and once without. The first test waits for two past trips. It
 * checks that they come in descending original start time and that the first row's cost text is
 * the cost to two decimals followed by the currency string. It also checks that the refresh menu
 * item reloads a two-row list. The second test checks that, without a login, the list's empty view
 * shows the not-logged-in message.
 */
package net.alberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import net.alberex.android.fragment.ReservationHistoryFragment;
import net.alberex.android.model.Reservation;

import org.junit.Test;

public class HistoryTest extends AppTest {

    @Test
    public void historyListsTripsNewestFirstAndRefreshes() throws Exception {
        MainActivity activity = startApp();
        login(activity, "ben@example.com", "secret2");
        chooseMenuRow(activity, 1);
        ReservationHistoryFragment history = (ReservationHistoryFragment) screen(activity, R.id.container);
        ListView list = history.getListView();
        // The trips arrive asynchronously after login, so the count is waited for rather than read
        // at once.
        waitFor("the trips", () -> list.getCount() == 2);

        Reservation newest = (Reservation) list.getItemAtPosition(0);
        Reservation older = (Reservation) list.getItemAtPosition(1);
        assertTrue(newest.getOriginalStartTime().after(older.getOriginalStartTime()));
        assertEquals("B-AX 107", newest.getLicensePlate());
        TextView cost = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ReservationItemCost);
        // For example, a cost of 12.5 must render as 12.50, a space and the currency string; %.2f
        // follows the default locale's decimal sign.
        assertEquals(String.format("%.2f %s", newest.getCost(), app.getString(R.string.currency)), cost.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor("the reloaded trips", () -> list.getAdapter() != null && list.getCount() == 2);
    }

    @Test
    public void historyAsksToLogIn() throws Exception {
        MainActivity activity = startApp();
        chooseMenuRow(activity, 1);
        ReservationHistoryFragment history = (ReservationHistoryFragment) screen(activity, R.id.container);
        TextView empty = (TextView) history.getListView().getEmptyView();
        assertEquals(app.getString(R.string.reservation_history_not_logged_in), empty.getText().toString());
    }
}
