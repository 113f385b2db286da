package net.alberex.android.global;

import android.text.TextUtils;

import net.alberex.android.CarSharingApplication;
import net.alberex.android.communication.requests.UserRequest;
import net.alberex.android.communication.responses.UserResponse;
import net.alberex.android.model.AlberexError;
import net.alberex.android.model.UserAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The provider provides the user data for logged in users. The data can be either a logged in or a logged out user. The provider is also responsible
 * for setting the persisted users access token or deleting it eventually.
 * It would be possible to have multiple users, but this implementation concentrates on a solution with a single user.
 */
public class UserDataProvider {

    /**
     * Null means logged out. This is only set through setCurrentUser and cleared by logOut.
     */
    private UserAccount _currentUser = null;
    private EventBus _eventBus;


    // UI events

    public class UserDataUpdateEvent {

        private UserAccount _user;

        public UserDataUpdateEvent(UserAccount user) {
            _user = user;
        }

        public UserAccount user() {
            return _user;
        }
    }

    public class UserLogInEvent extends UserDataUpdateEvent {
        public UserLogInEvent(UserAccount user) {
            super(user);
        }
    }

    public class UserLogOutEvent extends UserDataUpdateEvent {
        public UserLogOutEvent(UserAccount user) {
            super(user);
        }
    }

    public class UserLogInFailedEvent {
        public AlberexError error;

        public UserLogInFailedEvent(AlberexError error) {
            this.error = error;
        }
    }

    public UserDataProvider(EventBus eventBus) {

        _eventBus = eventBus;

        // Registering here makes onUserResponse receive every UserResponse posted on this bus,
        // from construction on.
        _eventBus.register(this);
    }

    /**
     * Without a stored account, setCurrentUser(null) also deletes the persisted data. The detail
     * request goes out only when an account was found, and its result comes back through
     * onUserResponse.
     */
    public void tryLoginFromPersistedData() {

        // Will try to set / persist / remove UserAccount according to the persisted data

        setCurrentUser(UserAccount.get(CarSharingApplication.currentContext()));

        if (_currentUser != null) {
            // We have a persisted user, call the request to obtain the user detail
            // On success, this request should populate the user

            new UserRequest().requestUserDetail(_currentUser);
        }
    }

    public void logOut() {
        logOut(true);
    }

    /**
     * The event is posted before the user is cleared, so listeners still get the account being
     * logged out. Passing false suppresses it, for callers that post their own event.
     */
    private void logOut(boolean shouldFireEvent){

        if (shouldFireEvent) {
            _eventBus.post(new UserLogOutEvent(_currentUser));
        }

        UserAccount.delete(CarSharingApplication.currentContext());
        _currentUser = null;
    }

    public boolean isLoggedIn() {

        UserAccount user = getCurrentUser();

        // A user without an access token counts as logged out.
        return (user != null && !TextUtils.isEmpty(user.getAccessToken()));
    }

    public UserAccount getCurrentUser() {
        return _currentUser;
    }

    private void setCurrentUser(UserAccount newUser) {

        String accessToken = null;

        if (_currentUser != null && newUser != null && _currentUser.getUserId() == newUser.getUserId()) {
            // We had a logged in user before and it's the same user as the new user.
            // store its access token in order to not loose it

            accessToken = _currentUser.getAccessToken();
        }

        _currentUser = newUser;

        // A kept token replaces whatever token newUser carries, even a non-null one.
        if (_currentUser != null && accessToken != null) {
            _currentUser.setAccessToken(accessToken);
        }

        // Storage always mirrors the new state: a user is persisted, and null deletes the stored
        // account.
        if (_currentUser != null) {
            UserAccount.persist(CarSharingApplication.currentContext(), _currentUser);
        }
        else {
            UserAccount.delete(CarSharingApplication.currentContext());
        }
    }

    @Subscribe
    public void onUserResponse(UserResponse response) {

        if (response.didSucceed()) {
            setCurrentUser(response.user);

            // This is posted after every successful response, including the detail refresh started
            // by tryLoginFromPersistedData.
            _eventBus.post(new UserLogInEvent(getCurrentUser()));
        }
        else {

            // Without a login, a failed refresh keeps the current user and its token.
            if (response.didLogin) {
                // a login had been requested
                // perform a log out including sending a failure event with the error response
                logOut(false);

                _eventBus.post(new UserLogInFailedEvent(response.error));

            }
            else {
                // posting an update will cause views to reflect their latest user data state
                _eventBus.post(new UserDataUpdateEvent(getCurrentUser()));
            }
        }
    }


}
