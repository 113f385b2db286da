/*
 * Builds MainActivity directly and runs it for three seconds. It then prints each car's plate and
 * position and the counts of spots and map markers. Last, it draws the whole window into PNG
 * files, before and after opening the drawer.
 */
package net.alberex.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.io.FileOutputStream;

import net.alberex.android.model.Car;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not one of the tests): the API server stand-in, then the manifest's
 * launcher activity in Robolectric. The screen is saved as target/start.png, and with the side
 * menu open as target/start-menu.png.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Alternates idleFor and sleep for 3000 ms, so work on other threads can finish and the
        // callbacks it posts to the main looper run.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            Thread.sleep(20);
        }
        for (Car car : CarSharingApplication.carDataProvider().getAllCars()) {
            System.out.println("car " + car.getLicensePlate() + " at " + car.getPosition());
        }
        System.out.println("spots: " + CarSharingApplication.locationDataProvider().getSpotList().size()
                + ", map markers: " + field(map(activity), "markers", java.util.List.class).size());
        View screen = activity.getWindow().getDecorView();
        save(screen, "target/start.png");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(activity.findViewById(R.id.menu_list));
        idleFor(1000);
        save(screen, "target/start-menu.png");
    }

    private static void save(View view, String file) throws Exception {
        // Sized from the laid-out view, and createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
