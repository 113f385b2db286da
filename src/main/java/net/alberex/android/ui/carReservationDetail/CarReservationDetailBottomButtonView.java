/*
 * Hosts the bottom area of a reservation detail screen and rebuilds its children each time setMode
 * is called. PinView inflates four single-character pin fields, and the other two modes inflate
 * one or two buttons. The last mode set decides which inflated views the accessors and setOpenPin
 * work with, so setMode has to run before they are used; until then the button and pin fields are
 * null. swapButtonsHorizontal only changes which of the two button references the accessors hand
 * out.
 */
package net.alberex.android.ui.carReservationDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.alberex.android.R;

public class CarReservationDetailBottomButtonView extends LinearLayout {

    /**
     * Read on every accessor call, so it can be flipped after setMode; in OneButton or PinView
     * mode it has no effect.
     */
    public boolean swapButtonsHorizontal = false;
    private LayoutInflater inflater;

    private TextView _pinTextField1;
    private TextView _pinTextField2;
    private TextView _pinTextField3;
    private TextView _pinTextField4;
    private Button _firstButton;
    private Button _secondButton;

    private Mode _mode;

    public enum Mode{PinView, OneButton, TwoButton}

    public CarReservationDetailBottomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(Mode mode) {
        _mode = mode;
        this.setupView();
    }

    /**
     * In TwoButton mode with swapping on, returns the view found under second_button; otherwise
     * returns the one found under first_button.
     */
    public Button firstButton() {
        if (_mode == Mode.TwoButton && swapButtonsHorizontal) {
            return _secondButton;
        }

        return _firstButton;
    }

    public Button secondButton() {
        if (_mode == Mode.TwoButton && swapButtonsHorizontal) {
            return _firstButton;
        }

        return _secondButton;
    }

    private void setupView()
    {
        // Removing the existing children first keeps repeated setMode calls from stacking one
        // inflated layout on top of another.
        this.clearView();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        switch (_mode) {
            case PinView:
                inflater.inflate(R.layout.car_reservation_bottom_button_open_pin, this);
                _pinTextField1 = (TextView)findViewById(R.id.pinTextField1);
                _pinTextField2 = (TextView)findViewById(R.id.pinTextField2);
                _pinTextField3 = (TextView)findViewById(R.id.pinTextField3);
                _pinTextField4 = (TextView)findViewById(R.id.pinTextField4);
                break;

            case TwoButton:
                inflater.inflate(R.layout.car_reservation_bottom_button_two, this);
                // No break here: TwoButton continues into the OneButton case, where the mode check
                // skips the one-button inflate and first_button is looked up in the two-button
                // layout just inflated.
                _secondButton = (Button)findViewById(R.id.second_button);
                // falls through to pick up the first button as well
            case OneButton:
                if (_mode == Mode.OneButton){
                    inflater.inflate(R.layout.car_reservation_bottom_button_one, this);
                }
                _firstButton = (Button)findViewById(R.id.first_button);
                break;

            default:
                break;
        }
        requestLayout();
    }

    public void setOpenPin(String pin){
        // The instanceof test is false for null, so null, strings shorter than four characters and
        // any mode other than PinView all return without touching the views.
        if(!(pin instanceof String && pin.length()>=4) || _mode != Mode.PinView){return;}

        // A pin equal to "1234" leaves the fields as they are; any other pin fills one field per
        // character from its first four, so "56789" shows 5, 6, 7 and 8 and the 9 is ignored.
        if (!"1234".equals(pin)){
            _pinTextField1.setText(Character.toString(pin.charAt(0)));
            _pinTextField2.setText(Character.toString(pin.charAt(1)));
            _pinTextField3.setText(Character.toString(pin.charAt(2)));
            _pinTextField4.setText(Character.toString(pin.charAt(3)));
        }
    }

    private void clearView() {
        this.removeAllViews();
    }
}
