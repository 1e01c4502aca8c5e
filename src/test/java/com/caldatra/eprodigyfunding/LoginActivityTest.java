/*
 * Covers the login screen's behaviour. It checks that remembered credentials are prefilled, that a
 * successful reply sends its body to the menu, and that credentials are wiped when remember-me is
 * off. It also covers local validation, a 426 reply that offers a store link, the immediate update
 * check through PlayStoreStandIn, and root detection switching off fingerprint login. Server
 * replies are queued before the click that sends the request. Results arrive asynchronously, so
 * the tests poll with waitUntil.
 */
package com.caldatra.eprodigyfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Log in and the update check, on the Play Store stand-in. */
@Config(shadows = PlayStoreStandIn.class, instrumentedPackages = "com.google.android.play.core.appupdate")
public class LoginActivityTest extends AppTestBase {

    /**
     * newerVersion is static and outlives a test, so it is reset before each one to keep an
     * offered update from leaking into later launches.
     */
    @Before
    public void noUpdateInTheStore() {
        PlayStoreStandIn.newerVersion = null;
    }

    @Test
    public void aNewerVersionInTheStoreStartsTheImmediateUpdateFlow() {
        // The update is offered before launch, so the check made while the screen is created sees
        // it.
        PlayStoreStandIn.newerVersion = 1000033;
        launch(LoginActivity.class);
        // Runs the update check's callbacks before the flow's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayStoreStandIn.store.isImmediateFlowVisible());

        // A second launch with nothing offered shows the immediate flow appears only when an
        // update exists.
        PlayStoreStandIn.newerVersion = null;
        launch(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlayStoreStandIn.store.isImmediateFlowVisible());
    }

    @Test
    public void remembersTheLoginAndOpensTheMenuWithTheUserData() throws Exception {
        prefs.setLogin("ann");
        prefs.setPassword("Abcdef1!");
        LoginActivity screen = launch(LoginActivity.class);
        assertEquals("ann", text(screen, R.id.editTextUsernameL));
        assertEquals("Abcdef1!", text(screen, R.id.editTextPasswordL));

        respond("{\"status\":\"SUCCESS\",\"uid\":\"7\",\"app_id\":\"0\"}");
        // Typing over the prefilled name shows that the field's current text, not the stored
        // login, is sent and then remembered.
        type(screen, R.id.editTextUsernameL, "bob");
        click(screen, R.id.btnLogin);
        assertEquals("bob", body(request()).get("username").getAsString());
        // The menu is started only after the network reply, so the test polls instead of asserting
        // right after the click.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent menu = started(screen);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The whole reply body is handed to the menu as the userDataJson extra.
        assertTrue(menu.getStringExtra("userDataJson").contains("\"uid\":\"7\""));
        assertEquals("bob", prefs.getLogin());
    }

    @Test
    public void withoutRememberMeTheStoredLoginIsForgotten() {
        prefs.setLogin("ann");
        prefs.setPassword("Abcdef1!");
        LoginActivity screen = launch(LoginActivity.class);
        ((CheckBox) screen.findViewById(R.id.chBoxRemember)).setChecked(false);
        respond("{\"status\":\"ERROR\",\"messages\":[\"Wrong username or password.\"]}");
        click(screen, R.id.btnLogin);
        // Waiting for the server's message as a toast ensures the reply was handled before prefs
        // are read.
        waitUntil(() -> "Wrong username or password.".equals(toast()));
        assertEquals("", prefs.getLogin());
        assertEquals("", prefs.getPassword());
    }

    @Test
    public void emptyFieldsSendNothing() {
        // With both fields empty the check fails locally, so the server receives no request.
        click(launch(LoginActivity.class), R.id.btnLogin);
        assertEquals("All fields are required.", toast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void anUpdateLinkFromTheServerOffersTheUpdate() {
        LoginActivity screen = launch(LoginActivity.class);
        type(screen, R.id.editTextUsernameL, "ann");
        type(screen, R.id.editTextPasswordL, "Abcdef1!");
        // A 426 status whose body has a link becomes an alert with the messages text; the positive
        // button opens that link with ACTION_VIEW.
        respond(426, "{\"messages\":\"Please update the app.\",\"link\":\"market://details?id=x\"}");
        click(screen, R.id.btnLogin);
        waitUntil(() -> alert() != null);
        assertEquals("Please update the app.", alertMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent update = started(screen);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=x", update.getDataString());
    }

    @Test
    @Config(shadows = RootedDevice.class, instrumentedPackages = "com.scottyab.rootbeer")
    public void aRootedDeviceIsFlaggedAndGetsNoFingerprintLogin() {
        // Fingerprint is on and first launch is off, so the rooted flag is the only reason left
        // for hiding the fingerprint row.
        prefs.setUseFingerprint("YES");
        prefs.setIsFirstLaunch("NO");
        LoginActivity screen = launch(LoginActivity.class);
        assertTrue(prefs.getIsDeviceRooted());
        assertFalse(prefs.getIsFingerGood());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.llFinger).getVisibility());
    }
}
