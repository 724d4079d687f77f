/*
 * Stand-in for the OneSignal 3.x push SDK: the result of
 * NotificationExtenderService.displayNotification, the id the notification was posted under.
 */
package com.onesignal;

public class OSNotificationDisplayedResult {
    public final int androidNotificationId;

    OSNotificationDisplayedResult(int androidNotificationId) {
        this.androidNotificationId = androidNotificationId;
    }
}
