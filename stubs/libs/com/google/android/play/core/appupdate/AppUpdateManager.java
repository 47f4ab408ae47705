// Stand-in for the Play Store's in-app update API (Play Core), which no registry here serves.
// There is no store here: it answers that no update is available, unless a test has set one with
// setUpdateAvailability. An update flow opens the store's page for this app, for a result.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    /**
     * Static and shared by every manager, where Play Core asks the Play Store instead.
     */
    private static int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;

    public static void setUpdateAvailability(int availability) {
        updateAvailability = availability;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(updateAvailability));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
