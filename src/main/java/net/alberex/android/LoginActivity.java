package net.alberex.android;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import net.alberex.android.fragment.LoginFragment;

/**
 * Login for the car detail screen: a successful login returns CarDetailActivity.RESULT_CODE_LOGIN.
 */
public class LoginActivity extends ActionBarActivity implements LoginFragment.OnLoginFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginFragment switches the progress spinner while the request runs.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        LoginFragment loginFragment = LoginFragment.newInstance();
        loginFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, loginFragment).commit();
    }

    @Override
    public void onLoginSuccessful() {
        setResult(CarDetailActivity.RESULT_CODE_LOGIN);
        finish();
    }

    @Override
    public void onLoginFailed() {
        // The login form stays, so the user can try again.
    }
}
