/*
 * Shows a running reservation as a padded panel with title, time, cost and distance texts and one
 * button. Each setter writes one text view and then asks for a redraw and a relayout, because new
 * text can change the panel's size. Click listeners registered on the panel are handed to the
 * inner button.
 */
package net.alberex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.alberex.android.R;
import net.alberex.android.global.TimeManager;
import net.alberex.android.util.Util;

public class ActiveReservationView extends RelativeLayout {

	private TextView mTitle;
	private TextView mTime;
	private TextView mCost;
	private TextView mDistance;
	private Button mButton;
	/**
	 * Prints only a Date's minute and second fields, so a Date whose minute is 2 and second is 5
	 * comes out as "02m : 05s".
	 */
	private DateFormat formatter = new SimpleDateFormat("mm'm' : ss's'");

	public ActiveReservationView(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views to the panel and returns the
		// panel itself, so the padding and background below apply to this view.
		View v = layoutInflater.inflate(R.layout.view_active_reservation, this);

		int padding = context.getResources().getDimensionPixelSize(R.dimen.default_padding);
		v.setPadding(padding,padding,padding,padding);
		v.setBackgroundResource(R.color.background_active_reservation);

		mTitle = (TextView) v.findViewById(R.id.ActiveReservationTitle);
		mTime = (TextView) v.findViewById(R.id.ActiveReservationTime);
		mCost = (TextView) v.findViewById(R.id.ActiveReservationCost);
		mDistance = (TextView) v.findViewById(R.id.ActiveReservationDistance);
		mButton = (Button) v.findViewById(R.id.ActiveReservationButton);
	}

	public ActiveReservationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ActiveReservationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mButton.setOnClickListener(l);
	}

	private void init(Context context) {

	}

	public void setTitle(String title) {
		mTitle.setText(title);
		this.invalidate();
		this.requestLayout();
	}

	public void setCost(String cost) {
		mCost.setText(cost);
		this.invalidate();
		this.requestLayout();
	}

	public void setTime(Date time) {
		mTime.setText(formatter.format(time));
		this.invalidate();
		this.requestLayout();
	}

	/**
	 * Takes milliseconds, wraps them in a Date and leaves formatting to TimeManager rather than to
	 * the minute-second formatter above.
	 */
	public void setTime(long time) {
		mTime.setText(TimeManager.getFormattedTime(new Date(time)));
		this.invalidate();
		this.requestLayout();
	}

	public void setDistance(int distance) {
		Util.setDistanceText(mDistance, distance);
		this.invalidate();
		this.requestLayout();
	}
}
