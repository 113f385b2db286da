/*
 * Shows incoming service notifications to the user. It registers on the given event bus and, on
 * the main thread, opens a dialogue in the current activity for the first notification of each
 * response.
 */
package net.alberex.android.global;

import android.app.Activity;

import net.alberex.android.AlertManager;
import net.alberex.android.CarSharingApplication;
import net.alberex.android.communication.responses.ServiceNotificationResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceNotificationHandler {
    private EventBus _eventBus;

    public ServiceNotificationHandler(EventBus eventBus) {
        _eventBus = eventBus;
        _eventBus.register(this);
    }

    /**
     * ThreadMode.MAIN delivers the response on the UI thread, where showing a dialogue is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceNotificationResponse(ServiceNotificationResponse response) {
        if (response.serviceNotificationList.size() > 0) {
            Activity currentActivity = CarSharingApplication.currentActivity();
            // Only the first notification is shown; any others in the same response are not
            // displayed.
            AlertManager.showDialogue(currentActivity, response.serviceNotificationList.get(0));
        }
    }
}
