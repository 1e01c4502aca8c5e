/*
 * Tests the bank aggregation screen end to end against the mock backend. Pressing start asks the
 * backend for a link, and the page opened at that link is served by the same mock server and
 * returns one event. A done event with reason complete makes the screen request
 * aggregation_results; the other events tested here do not. The results status sets the shown
 * decision and whether an appeal box appears, and an ERROR status offers a retry. connect and
 * decision queue every reply up front, because the server answers in order.
 */
package com.caldatra.eprodigyfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;

/** Bank aggregation and appeal; the Connect stand-in opens the link on the MockWebServer. */
public class FinicitySDKActivityTest extends AppTestBase {

    /** Starts Connect with a link whose page answers this event; then come these answers. */
    private FinicitySDKActivity connect(String event, String... then) throws Exception {
        // The app id goes out with the link request and the email with an appeal.
        prefs.setAppId("1001");
        prefs.setUserEmail("ann@example.com");
        FinicitySDKActivity screen = launch(FinicitySDKActivity.class);
        // The link points back at the mock server, so loading the page is the second recorded
        // request and the event is the reply to it.
        respond("{\"status\":\"OK\",\"link\":\"" + server.url("/connect/1") + "\"}");
        respond(event);
        for (String answer : then) respond(answer);
        click(screen, R.id.btnFinReviewStart);
        // Two requests are consumed here, the link request and the page load; callers take the
        // ones after them.
        assertEquals("1001", body(request()).get("app_id").getAsString());
        assertEquals("/connect/1", request().getPath());
        return screen;
    }

    /**
     * The event the page returns for a finished link: type done, reason complete, code 200.
     */
    private static final String DONE = "{\"type\":\"done\",\"data\":{\"reason\":\"complete\",\"code\":\"200\"}}";

    private FinicitySDKActivity decision(String results) throws Exception {
        FinicitySDKActivity screen = connect(DONE, results);
        assertEquals("/auto/aggregation_results", request().getPath());
        // Waits until the loading dialog has closed and the status line is filled; start is then
        // hidden and finish shown.
        waitUntil(() -> !loadingShown() && text(screen, R.id.tvFinReviewStatus).startsWith("Status"));
        assertFalse(screen.findViewById(R.id.btnFinReviewStart).isShown());
        assertTrue(screen.findViewById(R.id.btnFinReviewFinish).isShown());
        return screen;
    }

    @Test
    public void aLinkedBankGivesTheDecisionAndReportsBackToTheMenu() throws Exception {
        // Status OK shows as Approved, and the messages array is joined with ", ".
        FinicitySDKActivity screen = decision("{\"status\":\"OK\",\"messages\":[\"Qualifies\",\"Call us\"]}");
        assertEquals("Status: Approved", text(screen, R.id.tvFinReviewStatus));
        assertEquals("Qualifies, Call us", text(screen, R.id.tvFinReviewMessage));
        assertFalse(screen.findViewById(R.id.llFinReviewAppeal).isShown());
        // The OK result with needUpdateUserUIAfterBankAgg lets the menu refresh, and finish closes
        // the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("needUpdateUserUIAfterBankAgg", false));
        click(screen, R.id.btnFinReviewFinish);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aReferralTakesAnAppeal() throws Exception {
        FinicitySDKActivity screen = decision("{\"status\":\"REFER\",\"messages\":[]}");
        // REFER shows as Referer, and with an empty messages list the thanks text appears; only
        // this status opens the appeal box in these tests.
        assertEquals("Status: Referer", text(screen, R.id.tvFinReviewStatus));
        assertEquals(screen.getString(R.string.thanks), text(screen, R.id.tvFinReviewMessage));
        assertTrue(screen.findViewById(R.id.llFinReviewAppeal).isShown());

        click(screen, R.id.btnFinReviewAppeal);
        // Three requests so far: link, page and results; an empty appeal adds none.
        assertEquals("an empty appeal sends nothing", 3, server.getRequestCount());
        type(screen, R.id.edtxFinReviewAppeal, "We moved <b>to Texas</b>");
        respond("{\"status\":\"OK\"}");
        click(screen, R.id.btnFinReviewAppeal);
        JsonObject appeal = body(request());
        // The HTML tags are stripped from the appeal text before it is sent, together with the
        // stored email.
        assertEquals("We moved to Texas", appeal.get("description").getAsString());
        assertEquals("ann@example.com", appeal.get("email").getAsString());
        waitUntil(() -> screen.getString(R.string.appeal_sent).equals(toast()));
        // After the appeal_sent toast, the appeal box is cleared.
        assertEquals("", text(screen, R.id.edtxFinReviewAppeal));
    }

    @Test
    public void aDeclineHasNoAppeal() throws Exception {
        // A messages value that is not an array falls back to the thanks text, and DECLINE opens
        // no appeal box.
        FinicitySDKActivity screen = decision("{\"status\":\"DECLINE\",\"messages\":\"not a list\"}");
        assertEquals("Status: Decline", text(screen, R.id.tvFinReviewStatus));
        assertEquals(screen.getString(R.string.thanks), text(screen, R.id.tvFinReviewMessage));
        assertFalse(screen.findViewById(R.id.llFinReviewAppeal).isShown());
    }

    @Test
    public void anErrorOffersARetry() throws Exception {
        // ERROR shows its message in an alert and sets no OK result; the alert's positive button
        // asks for the results again.
        FinicitySDKActivity screen = connect(DONE, "{\"status\":\"ERROR\",\"messages\":[\"Bank data not ready\"]}");
        request();
        waitUntil(() -> "Bank data not ready".equals(alertMessage()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // Queued before pressing retry; status OK without messages still shows Approved.
        respond("{\"status\":\"OK\"}");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("/auto/aggregation_results", request().getPath());
        waitUntil(() -> "Status: Approved".equals(text(screen, R.id.tvFinReviewStatus)));
    }

    @Test
    public void connectOutcomesOtherThanCompleteGetNoDecision() throws Exception {
        // A done event with reason exit puts the generic try-later text in the status line and
        // sends no results request, so only the link and page requests are counted.
        FinicitySDKActivity screen = connect("{\"type\":\"done\",\"data\":{\"reason\":\"exit\",\"code\":\"100\"}}");
        String generic = screen.getString(R.string.error_try_later);
        waitUntil(() -> generic.equals(text(screen, R.id.tvFinReviewStatus)));
        assertEquals(2, server.getRequestCount());

        // Each of these three error codes shows "Session expired." in an alert; each connect
        // launches a new screen.
        for (String code : new String[] {"10022", "10023", "10039"}) {
            connect("{\"type\":\"error\",\"data\":{\"code\":\"" + code + "\"}}");
            waitUntil(() -> "Session expired.".equals(alertMessage()));
            alert().dismiss();
        }
        // Any other error code gets the generic text in an alert and leaves start visible for
        // another try.
        FinicitySDKActivity other = connect("{\"type\":\"error\",\"data\":{\"code\":\"500\"}}");
        waitUntil(() -> generic.equals(alertMessage()));
        assertTrue(other.findViewById(R.id.btnFinReviewStart).isShown());
    }

    @Test
    public void linkErrorsAreShownLineByLineAsStringsOrObjects() throws Exception {
        prefs.setAppId("1001");
        FinicitySDKActivity screen = launch(FinicitySDKActivity.class);
        // String messages of a failed link request are joined with newlines.
        respond("{\"status\":\"ERROR\",\"messages\":[\"Check your data first.\",\"Try again.\"]}");
        click(screen, R.id.btnFinReviewStart);
        request();
        waitUntil(() -> "Check your data first.\nTry again.".equals(alertMessage()));

        // Object messages show their message field.
        respond("{\"status\":\"ERROR\",\"messages\":[{\"message\":\"Required parameter is missing: app_id\"}]}");
        click(screen, R.id.btnFinReviewStart);
        request();
        waitUntil(() -> "Required parameter is missing: app_id".equals(alertMessage()));
        // After a link error, start stays visible so the user can retry.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnFinReviewStart).getVisibility());
    }
}
