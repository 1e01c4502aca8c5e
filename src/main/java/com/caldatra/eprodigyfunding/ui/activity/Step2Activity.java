/*
 * Second-step screen: on creation it passes any stored application id to DataManager and shows the
 * bank search fragment.
 */
package com.caldatra.eprodigyfunding.ui.activity;

import android.os.Bundle;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.base.BaseActivity;
import com.caldatra.eprodigyfunding.newLogic2019.others.ConstantsClass;
import com.caldatra.eprodigyfunding.rest.DataManager;
import com.caldatra.eprodigyfunding.ui.fragment.step2.SearchBankFragment;

public class Step2Activity extends BaseActivity {

    /**
     * Static, so one flag is shared by every instance; onStart clears it, so a true value lasts
     * only until this screen next starts.
     */
    public static boolean needUpdateUserUIAfterBankAgg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step2);
        // ConstantsClass.appId must be non-null and, when not empty, all digits; "42" sets app id
        // 42, while "4a" throws NumberFormatException.
        if (!ConstantsClass.appId.equals("")) DataManager.setAppId(Integer.valueOf(ConstantsClass.appId));
        switchFragment(new SearchBankFragment());
    }

    @Override
    protected void onStart() {
        super.onStart();
        needUpdateUserUIAfterBankAgg = false;
    }
}
