package net.alberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsMapWithCarsSpotsAndMenu() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        waitFor("cars", () -> CarSharingApplication.carDataProvider().getAllCars().size() > 0);
        waitFor("spots", () -> CarSharingApplication.locationDataProvider().getSpotList().size() > 0);
        waitFor("markers", () -> field(map(activity), "markers", List.class).size() > 0);
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        assertEquals(7, menu.getAdapter().getCount());
        assertTrue(CarSharingApplication.locationDataProvider().getTerritoryList().size() > 0);
    }
}
