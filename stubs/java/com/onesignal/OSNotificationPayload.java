/*
 * Stand-in for the OneSignal 3.x push SDK: the content of a received push
 * (filled by NotificationExtenderService from the starting intent).
 */
package com.onesignal;

public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
}
