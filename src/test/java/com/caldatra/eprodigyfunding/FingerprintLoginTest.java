/*
 * Tests fingerprint login under the UnrootedDevice shadow, with the rootbeer package instrumented
 * so that Robolectric can shadow it, and with fingerprints enrolled through the fingerprint
 * manager shadow. The menu's offer stores the switch, the enrolled set and the credentials. The
 * login screen compares that stored set with the one enrolled now: on a match it logs in through
 * the biometric prompt, and on a difference it turns the feature off with an alert.
 * fingerprintLoginOn writes the same state the offer's "Yes" writes, so login tests can start
 * without the menu.
 */
package com.caldatra.eprodigyfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Fingerprint login, on an unrooted device with biometrics. */
@Config(shadows = UnrootedDevice.class, instrumentedPackages = "com.scottyab.rootbeer")
public class FingerprintLoginTest extends AppTestBase {

    private static void enrolFingerprints(int count) {
        // setDefaultFingerprints gives the shadow that many enrolled fingerprints; with 2
        // enrolled, the offer stores a set of 2.
        ShadowFingerprintManager fingerprints = Shadow.extract(context().getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setDefaultFingerprints(count);
    }

    @Test
    public void theMenuOffersFingerprintLoginAfterAPasswordLogin() {
        enrolFingerprints(2);
        prefs.setIsFingerGood(true);
        prefs.setLoginFinger("ann");
        prefs.setPasswordFinger("Abcdef1!");
        launch(MenuActivity.class);
        // Presses Yes on the offer; the finger credentials are then copied into the last login
        // pair.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("YES", prefs.getUseFingerprint());
        assertEquals("NO", prefs.getIsFirstLaunch());
        assertEquals(2, prefs.getFingerprintsList().size());
        assertEquals("ann", prefs.getLastLogin());
        assertEquals("Abcdef1!", prefs.getLastPassword());
    }

    @Test
    public void noOfferStraightAfterRegistration() {
        prefs.setIsFingerGood(true);
        prefs.setIsAfterRegistration(true);
        launch(MenuActivity.class);
        // No alert at all, because the flag set right after registration suppresses the offer.
        assertNull(alert());
    }

    private Set<String> enrolledNow() {
        // The set the app itself builds from the enrolled fingerprints, so a stored copy of it
        // matches exactly.
        return LoginActivity.getFingerprintInfo(context());
    }

    /** What the menu's offer stores on "Yes". */
    private void fingerprintLoginOn(Set<String> stored) {
        prefs.setUseFingerprint("YES");
        prefs.setIsFirstLaunch("NO");
        prefs.setFingerprintsList(stored);
        prefs.setLoginFinger("ann");
        prefs.setPasswordFinger("Abcdef1!");
        prefs.setLastLogin("ann");
        prefs.setLastPassword("Abcdef1!");
    }

    @Test
    public void unchangedFingerprintsLogInWithTheStoredCredentials() throws Exception {
        enrolFingerprints(1);
        fingerprintLoginOn(enrolledNow());
        LoginActivity screen = launch(LoginActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llFinger).getVisibility());

        // Queued before the prompt succeeds, since success sends the login request at once.
        respond("{\"status\":\"SUCCESS\",\"uid\":\"7\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Completes the shown biometric prompt; the login then sends the stored username and opens
        // the menu, leaving fingerprint login on.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ann", body(request()).get("username").getAsString());
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent menu = started(screen);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("YES", prefs.getUseFingerprint());
    }

    @Test
    public void changedFingerprintsTurnFingerprintLoginOff() {
        enrolFingerprints(1);
        // A stored set with one extra entry, so its size differs from the set enrolled now.
        Set<String> removed = new HashSet<>(enrolledNow());
        removed.add("a finger removed since");
        // one finger removed and another enrolled in its place: the count stays the same
        Set<String> replaced = Collections.singleton("a finger removed since");
        // Both sets must give the same outcome. Since the replaced set has the same size as the
        // enrolled one, this shows the check compares content, not only size: the finger row
        // hides, the alert shows, the switch becomes "NO" and the stored set is removed, while the
        // last login stays.
        for (Set<String> stored : Arrays.asList(removed, replaced)) {
            fingerprintLoginOn(stored);
            LoginActivity screen = launch(LoginActivity.class);
            assertEquals(View.GONE, screen.findViewById(R.id.llFinger).getVisibility());
            assertEquals("Fingerprint settings have been changed. Configure the function "
                    + "in the application menu again.", alertMessage());
            assertEquals("NO", prefs.getUseFingerprint());
            // null, not empty, because storing null removed the key.
            assertNull(prefs.getFingerprintsList());
            assertEquals("ann", prefs.getLastLogin());
        }
    }

    @Test
    public void aPasswordLoginAsAnotherUserTurnsFingerprintLoginOff() throws Exception {
        // A null stored set; this test covers only a password login.
        fingerprintLoginOn(null);
        LoginActivity screen = launch(LoginActivity.class);
        type(screen, R.id.editTextUsernameL, "bob");
        type(screen, R.id.editTextPasswordL, "Bobbob1!");
        respond("{\"status\":\"SUCCESS\",\"uid\":\"8\"}");
        click(screen, R.id.btnLogin);
        request();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // A password login with a username other than the stored one turns fingerprint login off
        // and records the new username as the finger login.
        assertEquals("NO", prefs.getUseFingerprint());
        assertEquals("bob", prefs.getLoginFinger());
        assertNotNull(started(screen));
    }
}
