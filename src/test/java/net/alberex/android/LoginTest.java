/*
 * Exercises login and logout from the side menu, a rejected password, and a login started from a
 * car detail screen. Each test starts the app and enters credentials through the inherited helpers
 * or the form. It then checks the user data provider's logged-in state, which fragment the
 * container shows, and what the stored account holds. The car detail test follows a full round
 * trip: the detail's first button starts the login activity for a result, and that result is
 * handed back to the detail by hand. The button must then switch from the login label to the
 * reserve label.
 */
package net.alberex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.alberex.android.fragment.LoginFragment;
import net.alberex.android.fragment.MainFragment;
import net.alberex.android.model.Car;
import net.alberex.android.model.UserAccount;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    @Test
    public void loginFromMenuGoesToMapAndLogoutForgetsUser() throws Exception {
        MainActivity activity = startApp();
        // The address is typed with a capital first letter here, while other tests log the same
        // account in with it in lowercase, so a successful login shows the address is matched
        // regardless of that letter's case.
        login(activity, "Anna@example.com", "secret1");

        assertTrue(CarSharingApplication.userDataProvider().isLoggedIn());
        assertTrue(screen(activity, R.id.container) instanceof MainFragment);
        assertEquals("Anna", UserAccount.get(app).getPerson().getFirstName());

        // For a logged-in user, menu row 4 shows the account's full name and bonus, and its login
        // button logs out instead.
        chooseMenuRow(activity, 4);
        View form = screen(activity, R.id.container).getView();
        assertEquals("Anna Schmidt", ((TextView) form.findViewById(R.id.LoginAccountText)).getText().toString());
        assertTrue(((TextView) form.findViewById(R.id.label_bonus)).getText().toString().contains("1500"));
        form.findViewById(R.id.LoginButton).performClick();
        assertFalse(CarSharingApplication.userDataProvider().isLoggedIn());
        // Logging out clears the stored account as well as the provider's state, so
        // UserAccount.get returns null afterwards.
        assertNull(UserAccount.get(app));
    }

    @Test
    public void wrongPasswordKeepsTheForm() throws Exception {
        MainActivity activity = startApp();
        login(activity, "anna@example.com", "wrong");

        assertFalse(CarSharingApplication.userDataProvider().isLoggedIn());
        // A rejected login leaves the login fragment in the container with the password field
        // still visible and the button still labelled for logging in.
        assertTrue(screen(activity, R.id.container) instanceof LoginFragment);
        View form = screen(activity, R.id.container).getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.LoginPasswordText).getVisibility());
        assertEquals(app.getString(R.string.login_button_text), ((Button) form.findViewById(R.id.LoginButton)).getText().toString());

        form.findViewById(R.id.LoginForgotPasswordButton).performClick();
        // The forgot-password button must start a view intent for the password-recovery URL
        // string; getNextStartedActivity takes that intent from Robolectric's queue of started
        // activities.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.url_sub_web_password_recovery), browser.getDataString());
    }

    @Test
    public void carDetailLoginButtonLogsInAndRefreshesTheCar() throws Exception {
        startApp();
        // Any car will do; the first in the provider's list is passed as a whole object in the
        // intent extra.
        Car car = CarSharingApplication.carDataProvider().getAllCars().get(0);
        Intent intent = new Intent(app, CarDetailActivity.class).putExtra(CarDetailActivity.CAR_EXTRA_KEY, car);
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
        Button button = (Button) detail.findViewById(R.id.first_button);
        assertEquals(app.getString(R.string.login_button_text), button.getText().toString());
        button.performClick();

        LoginActivity loginActivity = startedActivity(detail);
        View form = screen(loginActivity, android.R.id.content).getView();
        ((EditText) form.findViewById(R.id.LoginEmailText)).setText("ben@example.com");
        ((EditText) form.findViewById(R.id.LoginPasswordText)).setText("secret2");
        form.findViewById(R.id.LoginButton).performClick();
        // The login activity finishes once the asynchronous login succeeds, so waiting on
        // isFinishing makes sure its result code is set before it is read.
        waitFor("login", loginActivity::isFinishing);
        assertEquals(CarDetailActivity.RESULT_CODE_LOGIN, shadowOf(loginActivity).getResultCode());

        // Robolectric does not deliver activity results on its own, so the intent the detail
        // started for a result is paired with the login activity's result code and fed back to the
        // detail.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(loginActivity).getResultCode(), null);
        waitFor("the refreshed car", () -> app.getString(R.string.reserve_button_text)
                .equals(((Button) detail.findViewById(R.id.first_button)).getText().toString()));
        // Besides the relabelled button, the provider must now hold a current user.
        assertNotNull(CarSharingApplication.userDataProvider().getCurrentUser());
    }
}
