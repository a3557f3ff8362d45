package com.torronex.torronex.utilities;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class InAppUpdateUtil {

    private static final String TAG = "InAppUpdateUtil";

    /**
     * Asks Play for the app's update info and starts an immediate update when one is available
     * and allowed. The answer comes later, so the caller goes on at once; when the info can't be
     * had (no Play Store, for one) the failure is only logged.
     */
    public static void checkUpdate(final Activity activity) {

        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                            Log.d(TAG, "#############: Starting immediate update");
                            appUpdateManager.startUpdateFlow(appUpdateInfo, activity,
                                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "#############: Update check failed: " + e.getMessage());
                    }
                });
    }
}
