/*
 * Shows a launch screen that clears cached app data, then after one second opens either the login
 * screen or the start tips screen and closes itself, while the back button does nothing.
 */
package com.caldatra.eprodigyfunding.others;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.caldatra.eprodigyfunding.LoginActivity;
import com.caldatra.eprodigyfunding.StartTipsActivity;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesHelper.clearAppCacheData();

        new Handler().postDelayed(() -> {
            // Only the exact stored value NO skips the tips; any other value opens them.
            startActivity(sharedPreferencesHelper.getIsShowStartTips().equals("NO")
                    ? new Intent(this, LoginActivity.class)
                    : new Intent(this, StartTipsActivity.class));
            finish();
        }, 1000);
    }

    @Override
    public void onBackPressed() {

    }
}
