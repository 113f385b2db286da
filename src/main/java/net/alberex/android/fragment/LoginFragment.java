/*
 * Shows a login form or, for a logged-in user, that user's name, a bonus meter label and a logout
 * button, and updateUI switches between the two. A login click sends the credentials through
 * UserRequest, shows the activity's progress bar and disables the button. The result comes back
 * over the event bus as a success or failure event. Each handler redraws the form, tells the
 * optional listener and then re-enables the button in onAfterLoginResponse. The fragment is on the
 * bus only between onAttach and onDetach, and goToMap swaps the container to the map screen.
 */
package net.alberex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.R;
import net.alberex.android.communication.requests.UserRequest;
import net.alberex.android.global.UserDataProvider;
import net.alberex.android.model.UserAccount;
import net.alberex.android.util.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends Fragment implements View.OnClickListener {

    EditText mEmail;
    EditText mPassword;
    /**
     * One button serves for both login and logout, and onClick picks the branch from isLoggedIn at
     * the moment of the click.
     */
    Button mButton;
    Button mForgotPasswordButton;
    Button mRegisterButton;
    TextView mLoginAccountText;
    /**
     * Filled and shown only while logged in; the logged-out branch of updateUI hides it.
     */
    public TextView _BonusMeterLabel;
    /**
     * Cleared in onDetach, so both login event handlers check it for null before calling it.
     */
    private OnLoginFragmentListener mListener = null;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    public void setListener(OnLoginFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registering after attach means the @Subscribe handlers, which call getActivity, only run
        // while an activity is attached.
        super.onAttach(activity);
        // register to greenrobot/eventbus
        CarSharingApplication.eventBus().register(this);
    }

    @Override
    public void onDetach() {
        // unregister from greenrobot/eventbus
        CarSharingApplication.eventBus().unregister(this);
        super.onDetach();
        mListener = null;
    }

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Listeners are attached later in onViewCreated, and updateUI needs every one of these
        // fields to be non-null.
        mEmail = (EditText) view.findViewById(R.id.LoginEmailText);
        mPassword = (EditText) view.findViewById(R.id.LoginPasswordText);
        mButton = (Button) view.findViewById(R.id.LoginButton);
        mForgotPasswordButton = (Button) view.findViewById(R.id.LoginForgotPasswordButton);
        mRegisterButton = (Button) view.findViewById(R.id.LoginRegisterButton);
        mLoginAccountText = (TextView) view.findViewById(R.id.LoginAccountText);

        _BonusMeterLabel = (TextView) view.findViewById(R.id.label_bonus);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mButton.setOnClickListener(this);
        mForgotPasswordButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);

        // Draws the first state from the current login status, so a fragment opened while already
        // logged in starts in logout mode.
        updateUI();
    }

    private void updateUI() {
        if (CarSharingApplication.userDataProvider().isLoggedIn()) {
            UserAccount account = CarSharingApplication.userDataProvider().getCurrentUser();

            updateBonusLabel(account);

            // Logged in: only the name, the bonus label and the button, now labelled for logout,
            // stay visible.
            mButton.setText(R.string.logout_button_text);
            mLoginAccountText.setVisibility(View.VISIBLE);
            String accountText = String.format("%s %s", account.getPerson().getFirstName(), account.getPerson().getLastName());
            mLoginAccountText.setText(accountText);
            mEmail.setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);
            mForgotPasswordButton.setVisibility(View.GONE);
            mRegisterButton.setVisibility(View.GONE);
        } else {
            mButton.setText(R.string.login_button_text);
            mRegisterButton.setVisibility(View.VISIBLE);

            mLoginAccountText.setVisibility(View.GONE);
            mEmail.setVisibility(View.VISIBLE);
            mPassword.setVisibility(View.VISIBLE);
            mForgotPasswordButton.setVisibility(View.VISIBLE);

            // Only updateBonusLabel, in the logged-in branch, makes this label visible again.
            _BonusMeterLabel.setVisibility(View.GONE);
        }
    }

    private void updateBonusLabel(UserAccount account) {
        // Replaces the literal placeholder [bonus] in the string resource with the rounded meter
        // count inside a font tag, which Html.fromHtml turns into a coloured span; a resource
        // without the placeholder is shown unchanged.
        String countExpression = getResources().getString(R.string.label_bonus_count);
        int color = getResources().getColor(R.color.corporate_green);
        // Integer.toHexString of an opaque ARGB colour gives eight digits with the alpha byte
        // first, and substring(2) drops it, e.g. 0xFF2E7D32 gives "ff2e7d32" and then "#2e7d32".
        String hexColor = "#" + Integer.toHexString(color).substring(2);
        // Rounded to whole meters, e.g. 12.6 becomes 13 and 12.4 becomes 12.
        int meters = Math.round(account.bonusMeters());
        String coloredMetersString = "<font color=" + hexColor + ">" + String.valueOf(meters) + "</font>";
        String expression = "[bonus]";
        String labelText = countExpression.replace(expression, coloredMetersString);
        _BonusMeterLabel.setText(Html.fromHtml(labelText), TextView.BufferType.SPANNABLE);
        _BonusMeterLabel.setVisibility(View.VISIBLE);
    }

    public void goToMap() {
        FragmentManager fm = this.getFragmentManager();
        // check if there is already an instance of the map
        Fragment mapFragment = fm.findFragmentByTag("map");
        // Reuses a fragment already tagged "map"; only when none exists is a new MainFragment
        // created, and only if Google Play Services reports SUCCESS.
        if (mapFragment == null) {
            // create new map instance
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            if (status == ConnectionResult.SUCCESS) {
                mapFragment = MainFragment.newInstance();
            }
        }

        // With no existing map fragment and Play Services unavailable, nothing is replaced and the
        // current screen stays.
        if (mapFragment != null) {
            fm.beginTransaction().replace(R.id.container, mapFragment).commit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.LoginButton:
                // Logging out redraws right away; no event is awaited for this branch.
                if (CarSharingApplication.userDataProvider().isLoggedIn()) {
                    CarSharingApplication.userDataProvider().logOut();

                    updateUI();
                } else {
                    // The cast expects an ActionBarActivity host; getActivity can be null, hence
                    // the check.
                    ActionBarActivity parentActivityAsActionBarActivity = (ActionBarActivity) this.getActivity();
                    if (parentActivityAsActionBarActivity != null) {
                        parentActivityAsActionBarActivity.setSupportProgressBarVisibility(true);
                    }

                    //TODO: check validity of input
                    String username = mEmail.getText().toString();
                    String password = mPassword.getText().toString();
                    // The outcome is handled by the two event handlers below.
                    new UserRequest().login(username, password);

                    // Disabled so a second login cannot be sent while waiting; when either login
                    // event arrives, updateUI restores the label and onAfterLoginResponse
                    // re-enables the button.
                    mButton.setEnabled(false);
                    mButton.setClickable(false);
                    mButton.setText("Login ...");
                }
                break;
            case R.id.LoginForgotPasswordButton:
                // Both link buttons pass a URL from a string resource to Util.openURL.
                Util.openURL(getActivity(), this.getResources().getString(R.string.url_sub_web_password_recovery));
                break;
            case R.id.LoginRegisterButton:
                Util.openURL(getActivity(), this.getResources().getString(R.string.url_sub_web_register));
                break;
        }
    }

    /**
     * Delivered on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogInSucceeded(UserDataProvider.UserLogInEvent e) {

        // updateUI runs first so the button label is reset before the listener hears of the login
        // and before the button is re-enabled.
        updateUI();

        // Hides the soft keyboard left open from typing the password, using the password field's
        // window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPassword.getApplicationWindowToken(), 0);

        if (mListener != null) {
            mListener.onLoginSuccessful();
        }

        onAfterLoginResponse();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogInFailed(UserDataProvider.UserLogInFailedEvent e) {

        //TODO: visualize failed user login request
        updateUI();

        if (mListener != null) {
            mListener.onLoginFailed();
        }

        onAfterLoginResponse();
    }

    /**
     * Shared end of both login outcomes: hides the progress bar shown in onClick and re-enables
     * the button.
     */
    private void onAfterLoginResponse() {
        ActionBarActivity parentActivityAsActionBarActivity = (ActionBarActivity) this.getActivity();
        if (parentActivityAsActionBarActivity != null) {
            parentActivityAsActionBarActivity.setSupportProgressBarVisibility(false);
        }
        mButton.setEnabled(true);
        mButton.setClickable(true);
    }

    /**
     * Set through setListener; for each login event received, one of the two methods is called.
     */
    public static interface OnLoginFragmentListener {

        void onLoginSuccessful();

        void onLoginFailed();
    }

}
