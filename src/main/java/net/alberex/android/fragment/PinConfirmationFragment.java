package net.alberex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.alberex.android.R;

/**
 * Last step before the car opens: the user types the PIN and confirms it.
 */
public class PinConfirmationFragment extends Fragment implements View.OnClickListener {

    private OnPinConfirmationFragmentInteractionListener mListener;
    private EditText mPinText;

    public static PinConfirmationFragment newInstance() {
        return new PinConfirmationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pin_confirmation, container, false);
        mPinText = (EditText) rootView.findViewById(R.id.PinConfirmationText);
        rootView.findViewById(R.id.PinConfirmationButton).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnPinConfirmationFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPinConfirmationFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        String pin = mPinText.getText().toString().trim();
        // An empty PIN is not sent.
        if (!TextUtils.isEmpty(pin)) {
            mListener.onPinConfirmed(pin);
        }
    }

    public interface OnPinConfirmationFragmentInteractionListener {
        public void onPinConfirmed(String pin);
    }
}
