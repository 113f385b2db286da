package net.alberex.android.communication.responses;

import java.util.ArrayList;

import net.alberex.android.model.ServiceNotification;

/**
 * A container for runtime results from a server request for service notifications.
 */
public class ServiceNotificationResponse extends BaseResponse {
    /**
     * Starts empty rather than null, so an empty result reads as zero notifications.
     */
    public ArrayList<ServiceNotification> serviceNotificationList = new ArrayList<>();
}
