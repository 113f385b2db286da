/*
 * Builds the main menu rows, whose text and icon depend on position, the selected row, the login
 * state and two feature switches. getCount decides how many rows exist from the injected
 * InsideBusinessTerritoryFeature and the feature_main_menu_info_button resource flag. getView maps
 * each position to its caption and icon by the same rules, so the two methods must change
 * together. The injected fields are filled in the constructor, before any row is counted or drawn,
 * and setSelectedIndex moves the selected colour and icon.
 */
package net.alberex.android.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.features.InsideBusinessTerritoryFeature;
import net.alberex.android.model.UserAccount;

/**
 * Adapter for the main menu list
 */
public class MenuListAdapter extends ArrayAdapter<String> {

    @Inject
    protected Context context;

    @Inject
    protected InsideBusinessTerritoryFeature insideBusinessTerritoryFeature;

    /**
     * Row drawn as selected; starts at the first row and is changed only through setSelectedIndex.
     */
    private int selectedIndex = 0;


    public MenuListAdapter(Context context, int resource) {
        super(context, resource);

        // Fills context and insideBusinessTerritoryFeature, which getCount and getView both
        // dereference, so this must run before the adapter is used.
        CarSharingApplication.getComponent().inject(this);
    }

    public void setSelectedIndex(int i) {
        // The valid range follows getCount, so the upper bound moves with the feature switches:
        // with 6 rows, index 5 is accepted and 6 throws.
        if (i < 0 || i >= getCount()) {
            throw new IllegalArgumentException("Can only select items between lowest and highest index!");
        }

        this.selectedIndex = i;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.menu_list_item, null);
        }

        TextView text = (TextView) v.findViewById(R.id.MenuItemText);
        ImageView icon = (ImageView) v.findViewById(R.id.MenuItemIcon);

        if (position == selectedIndex) {
            text.setTextColor(context.getResources().getColor(R.color.corporate_black));
        } else {
            text.setTextColor(context.getResources().getColor(R.color.corporate_green));
        }

        // Alpha is reset to opaque on every bind because a recycled view may still carry the
        // dimming of the logged-out history row; setAlpha on views exists only from Honeycomb on,
        // so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            icon.setAlpha(1.0f);
            text.setAlpha(1.0f);
        }

        switch (position) {
            case 0:
                text.setText(R.string.title_section1);
                // The selected row gets the plain drawable and every other row the _active
                // variant; the following positions use the same pairing.
                if (position == selectedIndex) {
                    icon.setImageResource(R.drawable.menu_map);
                } else {
                    icon.setImageResource(R.drawable.menu_map_active);
                }
            break;


            case 1:
                text.setText(R.string.title_section2);
                // When nobody is logged in, the history row shows the _active icon at 40% opacity,
                // whether or not it is selected.
                if(CarSharingApplication.userDataProvider().isLoggedIn()){
                if (position == selectedIndex) {
                    icon.setImageResource(R.drawable.menu_history);
                } else {
                    icon.setImageResource(R.drawable.menu_history_active);
                }
                }else{
                    icon.setImageResource(R.drawable.menu_history_active);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        icon.setAlpha(0.4f);
                        text.setAlpha(0.4f);
                    }
                }

                break;

            case 2:
                text.setText(R.string.title_section3);
                if (position == selectedIndex) {
                    icon.setImageResource(R.drawable.menu_help);
                } else {
                    icon.setImageResource(R.drawable.menu_help_active);
                }
                break;

            case 3:
                text.setText(R.string.title_section4);
                if (position == selectedIndex) {
                    icon.setImageResource(R.drawable.menu_imprint);
                } else {
                    icon.setImageResource(R.drawable.menu_imprint_active);
                }
                break;

            case 4:
                if (position == selectedIndex) {
                    icon.setImageResource(R.drawable.menu_login);
                } else {
                    icon.setImageResource(R.drawable.menu_login_active);
                }

                UserAccount user = CarSharingApplication.userDataProvider().getCurrentUser();
                // The login row shows the current user's first name when a user with a person
                // record exists, otherwise the default caption.
                if (user != null && user.getPerson() != null) {
                    text.setText(user.getPerson().getFirstName());
                } else {
                    text.setText(R.string.title_section5);
                }

                notifyDataSetChanged();
                break;
            case 5:
                // Position 5 is the territory toggle when that feature is available: its caption
                // shows whether it is enabled, it has no icon, and this break skips the info-row
                // handling below.
                if (insideBusinessTerritoryFeature.isAvailable()) {
                    text.setText(insideBusinessTerritoryFeature.isEnabled() ?
                            R.string.main_menu_button_caption_inside_business_territory_enabled :
                            R.string.main_menu_button_caption_inside_business_territory_disabled);

                    icon.setImageResource(0);
                    break;
                }

                // Without the territory row, position 5 is the info row; if the flag is off,
                // getCount returns only 5 rows and this position is never bound.
                if (getContext().getResources().getBoolean(R.bool.feature_main_menu_info_button)) {
                    text.setText(R.string.title_section6);
                    if (position == selectedIndex) {
                        icon.setImageResource(R.drawable.menu_info);
                    } else {
                        icon.setImageResource(R.drawable.menu_info_active);
                    }
                }

                break;


            case 6:
                // Position 6 exists only when both the territory row and the info row are counted.
                if (getContext().getResources().getBoolean(R.bool.feature_main_menu_info_button)) {
                    text.setText(R.string.title_section6);
                    if (position == selectedIndex) {
                        icon.setImageResource(R.drawable.menu_info);
                    } else {
                        icon.setImageResource(R.drawable.menu_info_active);
                    }
                }

                break;
        }

        return v;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (insideBusinessTerritoryFeature.isAvailable()) {
            count = 1;
        }

        // Five rows are always present (map, history, help, imprint, login); for example, with the
        // territory feature available and the info flag set, the total is 1 + 5 + 1 = 7.
        count += 5;

        count += (getContext().getResources().getBoolean(R.bool.feature_main_menu_info_button) ? 1 : 0);

        return count;
    }
}
