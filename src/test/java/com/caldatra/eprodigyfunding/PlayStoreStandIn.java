package com.caldatra.eprodigyfunding;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Play Store, which Robolectric has none of: AppUpdateManagerFactory hands out
 * the app-update library's own FakeAppUpdateManager. The caller sets what the store offers
 * (a newer version code, or null for none) and reads what the app did from {@link #store}.
 * Needs instrumentedPackages = "com.google.android.play.core.appupdate" beside it in the Config.
 */
@Implements(AppUpdateManagerFactory.class)
public class PlayStoreStandIn {
    /** The version code of the newer build on offer; null when there is no update. */
    static Integer newerVersion;
    /** The store the app asked last. */
    static FakeAppUpdateManager store;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        store = new FakeAppUpdateManager(context);
        if (newerVersion != null) store.setUpdateAvailable(newerVersion, AppUpdateType.IMMEDIATE);
        return store;
    }
}
