package com.caldatra.eprodigyfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

public class ScreensTest extends AppTestBase {
    @Test
    public void everyScreenOpens() {
        assertNotNull(launch(StartTipsActivity.class));
        assertNotNull(launch(LoginActivity.class));
        assertNotNull(launch(RegistrationActivity.class));
        assertNotNull(launch(MenuActivity.class));
        assertNotNull(launch(BusInfoActivity.class));
        prefs.setOwnerInformation("0");
        assertNotNull(launch(OwnerInfoActivity.class));
        assertNotNull(launch(FinicitySDKActivity.class));
    }
}
