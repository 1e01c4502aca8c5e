/*
 * Asks the system connectivity service for the active network and reports whether it is connected.
 * A missing service and a missing active network both give false, so callers treat either case as
 * offline.
 */
package com.caldatra.eprodigyfunding.others;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetClass {

    /**
     * True when the device has an active, connected network.
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
