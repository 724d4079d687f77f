/*
 * Stand-in for the OneSignal 3.x push SDK: what NotificationExtenderService hands to
 * onNotificationProcessing for one received push.
 */
package com.onesignal;

public class OSNotificationReceivedResult {
    public final OSNotificationPayload payload;

    public OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
