package net.alberex.android;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

import net.alberex.android.model.Spot;

/**
 * Details of a spot from the map: title, type, address, description and image.
 */
public class SpotDetailActivity extends ActionBarActivity {

    public static final String EXTRA_KEY_SPOT = "EXTRA_KEY_SPOT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_detail);

        Spot spot = (Spot) getIntent().getSerializableExtra(EXTRA_KEY_SPOT);
        setTitle(spot.getTitle());

        ((TextView) findViewById(R.id.SpotTitleText)).setText(spot.getTitle());
        ((TextView) findViewById(R.id.SpotAddressText)).setText(
                String.format("%s\n%s %s", spot.getAddress(), spot.getZipCode(), spot.getCity()));
        ((TextView) findViewById(R.id.SpotDescriptionText)).setText(spot.getDescription());

        // Type none has no icon.
        if (spot.getIconResource() != -1) {
            ((ImageView) findViewById(R.id.SpotTypeImage)).setImageResource(spot.getIconResource());
        }
        CarSharingApplication.imageLoader().displayImage(spot.getImageURL(),
                (ImageView) findViewById(R.id.SpotImage));
    }
}
