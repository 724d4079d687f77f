/* Stand-in for the Play Core 1.x in-app update library: progress of an update install. */
package com.google.android.play.core.install;

public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    /** One of the InstallStatus constants. */
    public int installStatus() {
        return installStatus;
    }
}
