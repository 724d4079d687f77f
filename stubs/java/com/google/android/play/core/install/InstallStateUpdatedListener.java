/* Stand-in for the Play Core 1.x in-app update library: hears install progress. */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
