/*
 * Drives the registration screen through AppTestBase: each test types into the four fields, clicks
 * register, and checks what the app sent to the local server and what the screen showed or
 * started. Replies are queued with respond() in the order the app will send its requests, and
 * request() takes the recorded requests in that same order.
 */
package com.caldatra.eprodigyfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import org.junit.Test;

/** Register. */
public class RegistrationActivityTest extends AppTestBase {

    /**
     * Launches a fresh screen on each call, so every attempt starts from empty fields and its own
     * state.
     */
    private RegistrationActivity fill(String username, String email, String password, String confirm) {
        RegistrationActivity screen = launch(RegistrationActivity.class);
        type(screen, R.id.editTextUsername, username);
        type(screen, R.id.editTextEmail, email);
        type(screen, R.id.editTextPassword, password);
        type(screen, R.id.editTextConPassword, confirm);
        return screen;
    }

    @Test
    public void registersThenLogsInAndOpensTheMenuWithTheLoginBody() throws Exception {
        // Queued in request order: the first answers the registration call, the second the
        // automatic login that a successful registration sends.
        respond("{\"status\":\"SUCCESS\",\"uid\":\"7\"}");
        respond("{\"status\":\"SUCCESS\",\"uid\":\"7\",\"app_id\":\"0\"}");
        RegistrationActivity screen = fill("ann", "ann@example.com", "Abcdef1!", "Abcdef1!");
        click(screen, R.id.btnRegistration);

        JsonObject registration = body(request());
        assertEquals("local-token", registration.get("token").getAsString());
        assertEquals("ann@example.com", registration.get("email").getAsString());
        // The second recorded request must be the automatic login, sent without any further click.
        assertEquals("/auto/login", request().getPath());
        // The menu opens only after the login reply arrives off the main thread, so the test polls
        // for it instead of checking at once.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent menu = started(screen);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getStringExtra("userDataJson").contains("\"uid\":\"7\""));
        assertTrue(prefs.getIsAfterRegistration());
    }

    /**
     * Passes when the message appears as either a toast or an alert, and a request count of zero
     * shows that a failed check sent nothing.
     */
    private void refused(RegistrationActivity screen, String message) {
        click(screen, R.id.btnRegistration);
        assertTrue(message.equals(toast()) || message.equals(alertMessage()));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void checksRunInOrderAndSendNothingUntilAllPass() {
        // An empty e-mail is reported as a missing field before its format is ever checked.
        refused(fill("ann", "", "Abcdef1!", "Abcdef1!"), "All fields are required.");
        // Each case breaks an earlier rule together with later ones, so the message shows which
        // check runs first: "ann@" fails while the password and confirmation are also wrong, and
        // the e-mail message wins.
        refused(fill("ann", "ann@", "Abcdef1", "x"), "Email not valid.");
        // Abcdefg1 lacks only a special character and the confirmation also differs, so the
        // password rule is checked before the match.
        refused(fill("ann", "ann@example.com", "Abcdefg1", "x"), "Password must be 8-16 characters, and include "
                + "at least one lowercase letter, one uppercase letter, a number, and one special character.");
    }

    @Test
    public void passwordRuleCountsTildeButNotAsTheSpecialCharacter() {
        // With ~ as its only non-alphanumeric character, the password fails the rule, and the
        // failure is shown as an alert.
        RegistrationActivity screen = fill("ann", "ann@example.com", "Abcdef1~", "Abcdef1~");
        click(screen, R.id.btnRegistration);
        assertTrue(alertMessage().startsWith("Password must be"));
        // Adding ! lets Abcdef1!~ pass the rule with the ~ still in it, so the next failure is the
        // mismatch with Abcdef1!.
        refused(fill("ann", "ann@example.com", "Abcdef1!~", "Abcdef1!"), "The entered passwords do not match.");
    }

    @Test
    public void noConnectionIsCheckedLast() {
        // Removes the active network while every form field stays valid, so getting the connection
        // message shows it is checked after all of them.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        refused(fill("ann", "ann@example.com", "Abcdef1!", "Abcdef1!"), "Please check your internet connection.");
    }

    @Test
    public void serverRefusalsAreShownAndNoLoginFollows() throws Exception {
        // The messages of an ERROR reply are joined with ", " into a single toast.
        respond("{\"status\":\"ERROR\",\"messages\":[\"Taken\",\"Too short\"]}");
        RegistrationActivity screen = fill("ann", "ann@example.com", "Abcdef1!", "Abcdef1!");
        click(screen, R.id.btnRegistration);
        request();
        waitUntil(() -> "Taken, Too short".equals(toast()));

        // A SUCCESS reply that carries nothing else still ends in the try-later toast instead of a
        // login.
        respond("{\"status\":\"SUCCESS\"}");
        click(screen, R.id.btnRegistration);
        request();
        waitUntil(() -> ("Registration " + screen.getString(R.string.error_try_later)).equals(toast()));
        // Two requests means one per click: neither reply led to a login call, and no screen was
        // started.
        assertEquals(2, server.getRequestCount());
        assertNull(started(screen));
    }
}
