/*
 * Holds one notification sent to a user by the backend: ids, send and receive times, display text,
 * and image and destination URLs. fromJSON fills every field through the public setters, which
 * other code can also use to build or change an instance.
 */
package net.alberex.android.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNotification implements Serializable {

    /**
     * The fields are package-private, so classes in this package can read and write them without
     * the accessors.
     */
    int notificationId;
    int notificationQueueId;
    int userId;
    Date sendTime;
    Date receiveTime;
    String title;
    String message;
    String imageURL;
    String destinationURL;




    public int getNotificationId() {
        return notificationId;
    }

    public int getNotificationQueueId() {
        return notificationQueueId;
    }

    public int getUserId() {
        return userId;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getDestinationURL() {
        return destinationURL;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationQueueId(int notificationQueueId) {
        this.notificationQueueId = notificationQueueId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setDestinationURL(String destinationURL) {
        this.destinationURL = destinationURL;
    }

    /**
     * Every key is required: a missing key or a wrong type makes the getter throw JSONException,
     * and no object is returned.
     */
    public static ServiceNotification fromJSON(JSONObject json) throws JSONException {
        ServiceNotification out = new ServiceNotification();
        out.setNotificationId(json.getInt("notificationId"));
        out.setNotificationQueueId(json.getInt("notificationQueueId"));
        out.setUserId(json.getInt("userId"));
        // Timestamps arrive in seconds and Date takes milliseconds, so 1500 becomes new
        // Date(1500000); the receive time below is converted the same way.
        out.setSendTime(new Date(json.getLong("sendTime") * 1000L));
        out.setReceiveTime(new Date(json.getLong("receiveTime") * 1000L));
        out.setTitle(json.getString("title"));
        out.setMessage(json.getString("message"));
        out.setImageURL(json.getString("imageURL"));
        out.setDestinationURL(json.getString("destinationURL"));
        return out;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {

    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

    }
}
