package com.caldatra.eprodigyfunding;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for an unrooted device, whatever this host holds. Needs
 * instrumentedPackages = "com.scottyab.rootbeer" beside it in the Config.
 */
@Implements(RootBeer.class)
public class UnrootedDevice {
    @Implementation
    protected boolean isRooted() {
        return false;
    }
}
