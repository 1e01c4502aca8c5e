/*
 * Drives the launch screen on Robolectric's paused main looper and advances the clock step by
 * step. The tests check that the launch clears part of the stored session at once, then forwards
 * after one second to the start tips or to login. They also check that the tips screen's two
 * buttons open login and registration. Each test sets prefs before launching, so the splash sees
 * those values when it starts.
 */
package com.caldatra.eprodigyfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.caldatra.eprodigyfunding.others.SplashActivity;

import org.junit.Test;

import java.time.Duration;

/** Launch and start tips. */
public class LaunchTest extends AppTestBase {

    /**
     * Launches the splash and runs main-looper work only up to the given delay, so tasks posted
     * for later stay pending.
     */
    private Activity splashAfter(Duration wait) {
        Activity splash = launch(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        return splash;
    }

    @Test
    public void launchClearsTheSessionAndOpensTheStartTipsAfterOneSecond() {
        prefs.setAppId("42");
        prefs.setUserEmail("ann@example.com");
        prefs.setLogin("ann");
        // At 900 ms nothing has been started yet, but app id and email are already empty, so
        // clearing happens before the delayed forward; the login name survives it.
        Activity splash = splashAfter(Duration.ofMillis(900));
        assertNull(started(splash));
        assertEquals("", prefs.getAppId());
        assertEquals("", prefs.getUserEmail());
        assertEquals("ann", prefs.getLogin());

        // Another 100 ms reaches the one-second mark and releases the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(StartTipsActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void launchOpensLoginOnceTheTipsAreTurnedOff() {
        // With tips switched off, the same one-second forward goes to login instead.
        prefs.setIsShowStartTips("NO");
        assertEquals(LoginActivity.class.getName(),
                started(splashAfter(Duration.ofSeconds(1))).getComponent().getClassName());
    }

    @Test
    public void startTipsLeadToLoginAndRegistration() {
        StartTipsActivity tips = launch(StartTipsActivity.class);
        click(tips, R.id.btnStartLogin);
        assertEquals(LoginActivity.class.getName(), started(tips).getComponent().getClassName());
        click(tips, R.id.btnStartRegistration);
        assertEquals(RegistrationActivity.class.getName(), started(tips).getComponent().getClassName());
    }
}
