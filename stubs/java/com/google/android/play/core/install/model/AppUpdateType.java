/* Stand-in for the Play Core 1.x in-app update library: kinds of update flow. */
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;

    private AppUpdateType() {
    }
}
