// Stand-in for the Play Store's in-app update API (Play Core), which no registry here serves.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    /**
     * The context is ignored here, unlike in Play Core.
     */
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
