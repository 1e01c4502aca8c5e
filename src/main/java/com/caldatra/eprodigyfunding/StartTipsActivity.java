package com.caldatra.eprodigyfunding;

import android.content.Intent;
import android.os.Bundle;

import com.caldatra.eprodigyfunding.others.BaseActivity;

/**
 * Welcome screen shown at launch until the menu has been reached once; it leads to login and
 * registration.
 */
public class StartTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_tips);

        findViewById(R.id.btnStartLogin).setOnClickListener(view ->
                startActivity(new Intent(this, LoginActivity.class)));
        findViewById(R.id.btnStartRegistration).setOnClickListener(view ->
                startActivity(new Intent(this, RegistrationActivity.class)));
    }
}
