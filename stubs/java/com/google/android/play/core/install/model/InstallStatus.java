/* Stand-in for the Play Core 1.x in-app update library: install progress values. */
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int DOWNLOADED = 1;

    private InstallStatus() {
    }
}
