package com.caldatra.eprodigyfunding.others;

import android.app.Activity;
import android.app.AlertDialog;

import com.caldatra.eprodigyfunding.LoginActivity;

public class ShowUseLoginFingerprintPopup {

    /**
     * Offers fingerprint login unless it is already on. "Yes" stores what LoginActivity checks
     * before it shows the fingerprint prompt: the switch, the first launch flag, the enrolled
     * fingerprints of now, and the credentials of this login as the last ones.
     */
    public static void showUseLoginFingerprintPopup(Activity activity, SharedPreferencesHelper sharedPreferencesHelper) {
        if (sharedPreferencesHelper.getUseFingerprint().equals("YES")) {
            return;
        }
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage("Do you want to log in with your fingerprint next time?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialog, which) -> {
                    sharedPreferencesHelper.setUseFingerprint("YES");
                    sharedPreferencesHelper.setIsFirstLaunch("NO");
                    sharedPreferencesHelper.setFingerprintsList(LoginActivity.getFingerprintInfo(activity));
                    sharedPreferencesHelper.setLastLogin(sharedPreferencesHelper.getLoginFinger());
                    sharedPreferencesHelper.setLastPassword(sharedPreferencesHelper.getPasswordFinger());
                })
                .setNegativeButton("No", (dialog, which) -> dialog.cancel())
                .create()
                .show();
    }
}
