/* Stand-in for the Play Core 1.x in-app update library: the store's answer about an update. */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    /** One of the UpdateAvailability constants. */
    public int updateAvailability() {
        return updateAvailability;
    }
}
