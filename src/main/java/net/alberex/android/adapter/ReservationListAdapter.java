/*
 * Shows a list of Reservation objects as rows built from the reservation_item layout, each with
 * date and license plate, time span, cost, driven distance, start address and usage duration. The
 * list passed to the constructor is kept in mCars and read directly by getCount, getItem and
 * getView; even rows get the light background.
 */
package net.alberex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.alberex.android.R;
import net.alberex.android.global.TimeManager;
import net.alberex.android.model.Reservation;
import net.alberex.android.util.Util;

/**
 * Adapter for displaying reservation data
 */
public class ReservationListAdapter extends ArrayAdapter<Reservation> {

    private Context mContext;

    private List<Reservation> mCars;

    public ReservationListAdapter(Context context, int resource, List<Reservation> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mCars = objects;
    }

    @Override
    public int getCount() {
        return mCars.size();
    }

    @Override
    public Reservation getItem(int position) {
        return mCars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.reservation_item, null);
        }

        if (position % 2 == 0) {
            v.setBackgroundResource(R.color.background_light);
        } else {
            // A recycled row may come from an even position.
            v.setBackgroundResource(0);
        }

        Reservation reservation = mCars.get(position);

        // populate view fields
        TextView title = (TextView) v.findViewById(R.id.ReservationItemTitle);
        TextView cost = (TextView) v.findViewById(R.id.ReservationItemCost);
        TextView distance = (TextView) v.findViewById(R.id.label_time_driven_distance);
        TextView address = (TextView) v.findViewById(R.id.ReservationItemAddress);
        TextView time = (TextView) v.findViewById(R.id.ReservationItemTime);
        TextView duration = (TextView) v.findViewById(R.id.label_time_duration);

        SimpleDateFormat sdf = new SimpleDateFormat( "EEE, dd.MM");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        // A reservation without an end time uses the R.string.now text as its end, for example
        // "09:15 - " followed by that text.
        String endTime = mContext.getString(R.string.now);
        if(reservation.getEndTime() != null) {
            endTime = timeFormat.format(reservation.getEndTime());
        }

        Date openCallSuccessfulTime = reservation.getOpenCallSuccessfulTime();

        // The span starts at the successful open call when there was one, else at the latest start
        // time; a trip opened at 09:15 and ended at 10:40 reads "09:15 - 10:40".
        time.setText(String.format("%s - %s",
                (openCallSuccessfulTime != null ? timeFormat.format(reservation.getOpenCallSuccessfulTime()) :
                        timeFormat.format(reservation.getLatestStartTime())),
                endTime));

        String formattedDate = sdf.format(reservation.getLatestStartTime());

        String titleContent = String.format("%s, %s", formattedDate, reservation.getLicensePlate());

        title.setText(titleContent);
        // A cost of 12.5 renders with two decimals as "12.50", followed by a space and the
        // currency string.
        cost.setText(String.format("%.2f %s", reservation.getCost(), getContext().getResources().getString(R.string.currency)));
        // The distance label is cleared first so a recycled row keeps no old value; a distance is
        // shown only once an open call has succeeded.
        distance.setText("");

        if(reservation.getOpenCallSuccessfulTime() != null) {
            Util.setDistanceText(distance, reservation.getDrivenDistance());
        }

        address.setText(reservation.getStartAddress());
        // Usage seconds become milliseconds for the Date, and 1000L keeps the multiplication in
        // long so large values do not wrap; a usage time of 0 then blanks the label instead.
        duration.setText(TimeManager.getFormattedTime(new Date(reservation.getUsageTimeSeconds() * 1000L), true));

        if(reservation.getUsageTimeSeconds() == 0){
            duration.setText("");
        }

        return v;
    }
}
