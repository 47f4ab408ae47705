// Stand-in for the Play Store's in-app update API (Play Core), which no registry here serves.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
