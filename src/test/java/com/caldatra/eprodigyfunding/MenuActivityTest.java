/*
 * Checks how the menu turns the userDataJson extra into its step buttons. It covers which steps
 * are enabled and which icon each shows (none, lock or done), the status line, the close-account
 * button and the editable flag in prefs. It also follows a step screen's result back to a refresh
 * request, as well as swipe refresh, the logout confirmation and closing the account. Finally it
 * runs the pulling data check, whose answer decides whether bank aggregation opens. Replies are
 * queued in the order the screen sends its requests, and request() calls read those requests in
 * the same order.
 */
package com.caldatra.eprodigyfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Menu, logout, close account, data check. */
public class MenuActivityTest extends AppTestBase {

    /**
     * Opens the completed_steps object with business and owner done; callers append the pulling
     * and review fields and close it, as menuWithSteps does.
     */
    private static final String DONE = "{\"business_information\":\"1\",\"owner_information\":\"1\",";

    private static MenuActivity menuWith(String userDataJson) {
        return launch(MenuActivity.class, new Intent(context(), MenuActivity.class)
                .putExtra("userDataJson", userDataJson));
    }

    /**
     * Builds a full payload with app_id 1001: e.g. ("\"pulling_information\":\"0\"", "") gives
     * steps {business 1, owner 1, pulling 0}, completed_status "" and user_message Hello.
     */
    private static MenuActivity menuWithSteps(String pullingAndReview, String status) {
        return menuWith("{\"app_id\":\"1001\",\"completed_steps\":" + DONE + pullingAndReview
                + "},\"completed_status\":\"" + status + "\",\"user_message\":\"Hello\"}");
    }

    /** The step icon: 0 for none (open), else the drawable's resource. */
    private static int icon(Activity menu, int id) {
        ImageView image = menu.findViewById(id);
        // A missing drawable counts as 0 so an open step can be told apart from a locked or done
        // one; otherwise the shadow reports the resource the drawable came from.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(Activity menu, int id) {
        return menu.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean enabled(Activity menu, int id) {
        return menu.findViewById(id).isEnabled();
    }

    @Test
    public void aNewUserCanOnlyStartWithTheBusiness() {
        // app_id "0" with owner "0": only the business step is open, owner is locked,
        // close-account is hidden, and uid and email from the payload are copied to prefs.
        MenuActivity menu = menuWith("{\"app_id\":\"0\",\"uid\":\"7\",\"email\":\"ann@example.com\","
                + "\"completed_steps\":{\"owner_information\":\"0\"}}");
        assertTrue(enabled(menu, R.id.llBtnStartBusinessData));
        assertEquals(0, icon(menu, R.id.imgBtnStartBusinessData));
        assertFalse(enabled(menu, R.id.llBtnStartOwnerData));
        assertEquals(R.drawable.ic_lock_50, icon(menu, R.id.imgBtnStartOwnerData));
        assertFalse(shown(menu, R.id.btnCloseAccount));
        assertEquals("7", prefs.getUserId());
        assertEquals("ann@example.com", prefs.getUserEmail());
        assertEquals("NO", prefs.getIsShowStartTips());
    }

    @Test
    public void savedStepsAskForTheDataCheckThenOpenBankAggregation() {
        // With both data steps done but pulling "0", the data check button shows and bank
        // aggregation stays disabled until the check passes.
        MenuActivity menu = menuWithSteps("\"pulling_information\":\"0\",\"financial_review\":\"0\"", "");
        assertEquals(R.drawable.ic_done_50, icon(menu, R.id.imgBtnStartBusinessData));
        assertEquals(R.drawable.ic_done_50, icon(menu, R.id.imgBtnStartOwnerData));
        assertTrue(shown(menu, R.id.llBtnCheckPulling));
        assertFalse(enabled(menu, R.id.llBtnStartBankAggregation));
        assertTrue(shown(menu, R.id.btnCloseAccount));
        assertEquals("Hello", text(menu, R.id.tvUserMessage));
        assertEquals("1", prefs.getBusinessInformation());

        // Once pulling is "1" the check button hides, aggregation opens with no icon, and the
        // application stays editable.
        menu = menuWithSteps("\"pulling_information\":\"1\",\"financial_review\":\"0\"", "");
        assertFalse(shown(menu, R.id.llBtnCheckPulling));
        assertTrue(enabled(menu, R.id.llBtnStartBankAggregation));
        assertEquals(0, icon(menu, R.id.imgBtnStartBankAggregation));
        assertTrue(prefs.getIsEditable());
    }

    @Test
    public void eachDecisionShowsItsStatusAndAReviewedApplicationIsReadOnly() {
        String reviewed = "\"pulling_information\":\"1\",\"financial_review\":\"1\"";
        String[][] cases = {{"approved", "Status: Approved"}, {"decline", "Status: Decline"},
                {"referer", "Status: Referer"}};
        // Each known status gets a capitalised label; with the review done, aggregation shows
        // done, is disabled, and editing is off.
        for (String[] decision : cases) {
            MenuActivity menu = menuWithSteps(reviewed, decision[0]);
            assertTrue(shown(menu, R.id.userStatusView));
            assertEquals(decision[1], text(menu, R.id.tvUserStatus));
            assertFalse(enabled(menu, R.id.llBtnStartBankAggregation));
            assertEquals(R.drawable.ic_done_50, icon(menu, R.id.imgBtnStartBankAggregation));
            assertFalse(prefs.getIsEditable());
        }
        // A known status alone, even with the review still "0", makes the application read-only.
        MenuActivity menu = menuWithSteps("\"pulling_information\":\"1\",\"financial_review\":\"0\"", "approved");
        assertFalse(prefs.getIsEditable());
        // An unknown status shows no status line and leaves editing on.
        menu = menuWithSteps("\"pulling_information\":\"1\",\"financial_review\":\"0\"", "unknown");
        assertFalse(shown(menu, R.id.userStatusView));
        assertTrue(prefs.getIsEditable());
    }

    @Test
    public void missingStepsStayLockedAndUnreadableDataLeavesTheLayout() {
        // Owner is absent from completed_steps and counts as not done, so both owner and
        // aggregation stay locked.
        MenuActivity menu = menuWith("{\"app_id\":\"1001\",\"completed_steps\":{\"business_information\":\"1\"}}");
        assertTrue(enabled(menu, R.id.llBtnStartBusinessData));
        assertFalse(enabled(menu, R.id.llBtnStartOwnerData));
        assertFalse(enabled(menu, R.id.llBtnStartBankAggregation));

        // A payload that is not JSON leaves the layout as inflated, so the business icon is still
        // empty.
        menu = menuWith("not json");
        assertEquals(0, icon(menu, R.id.imgBtnStartBusinessData));
    }

    @Test
    public void aStepScreenThatSavedRefreshesTheMenu() throws Exception {
        MenuActivity menu = menuWith("{\"app_id\":\"0\"}");
        click(menu, R.id.llBtnStartBusinessData);
        // The business step is opened for a result, with request code 111.
        ShadowActivity.IntentForResult opened = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(BusInfoActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(111, opened.requestCode);

        // RESULT_OK without the needUpdateUserUIAfterBusInfo extra sends nothing, even after a
        // second of looper time.
        shadowOf(menu).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, server.getRequestCount());

        // Now app_id is set and the extra is true, so the menu asks for the steps of 1001 and
        // re-renders; owner unlocks because business came back "1".
        prefs.setAppId("1001");
        respond("{\"status\":\"SUCCESS\",\"app_id\":\"1001\",\"completed_steps\":{\"business_information\":\"1\","
                + "\"owner_information\":\"0\"},\"completed_status\":\"\"}");
        shadowOf(menu).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().putExtra("needUpdateUserUIAfterBusInfo", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1001", body(request()).get("app_id").getAsString());
        waitUntil(() -> enabled(menu, R.id.llBtnStartOwnerData));
    }

    @Test
    public void swipeRefreshWithoutAnApplicationStopsAtOnce() throws Exception {
        MenuActivity menu = menuWith("{\"app_id\":\"0\"}");
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = menu.findViewById(R.id.swipeRefreshLayoutMenu);
        // The refresh listener is private inside the layout, so it is read from mListener by
        // reflection and called directly to imitate a pull.
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // With app_id "0" the handler stops the spinner at once without a request.
        assertFalse(swipe.isRefreshing());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void logoutFromTheMenuItemOrBackAsksFirst() {
        MenuActivity menu = menuWith("{\"app_id\":\"0\"}");
        shadowOf(menu).clickMenuItem(R.id.logout);
        // Declining the logout dialog starts nothing; back press shows the same dialog, and
        // accepting it opens login.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(started(menu));
        menu.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(menu).getComponent().getClassName());
    }

    @Test
    public void closingTheAccountClearsTheSessionAndGoesToLogin() throws Exception {
        MenuActivity menu = menuWithSteps("\"pulling_information\":\"0\"", "");
        // The first attempt gets an ERROR reply: its message is toasted, the menu stays, and the
        // request carried the payload's app_id 1001.
        respond("{\"status\":\"ERROR\",\"messages\":[\"Not now\"]}");
        click(menu, R.id.btnCloseAccount);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1001", body(request()).get("app_id").getAsString());
        waitUntil(() -> "Not now".equals(toast()));
        assertNull(started(menu));

        // A reply with status "OK" counts as success here: app_id is cleared from prefs and login
        // opens.
        respond("{\"status\":\"OK\"}");
        click(menu, R.id.btnCloseAccount);
        answer(DialogInterface.BUTTON_POSITIVE);
        request();
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), started(menu).getComponent().getClassName());
        assertEquals("", prefs.getAppId());
    }

    private MenuActivity readyForDataCheck() {
        return menuWithSteps("\"pulling_information\":\"0\",\"financial_review\":\"0\"", "");
    }

    @Test
    public void aPassedDataCheckOpensBankAggregation() throws Exception {
        MenuActivity menu = readyForDataCheck();
        // Two replies are queued: OK for the check at /auto/step1_pulling, then the steps from
        // /auto/get_completed_steps, whose pulling "1" opens aggregation.
        respond("{\"status\":\"OK\"}");
        respond("{\"status\":\"SUCCESS\",\"app_id\":\"1001\",\"completed_steps\":" + DONE
                + "\"pulling_information\":\"1\",\"financial_review\":\"0\"},\"completed_status\":\"\"}");
        click(menu, R.id.llBtnCheckPulling);
        assertEquals("/auto/step1_pulling", request().getPath());
        assertEquals("/auto/get_completed_steps", request().getPath());
        // Waiting for the loading indicator to disappear ensures the refreshed steps were applied
        // before asserting.
        waitUntil(() -> !loadingShown());
        assertTrue(enabled(menu, R.id.llBtnStartBankAggregation));
        assertFalse(shown(menu, R.id.llBtnCheckPulling));

        // Aggregation also sends a request first; only after its OK reply does FinicitySDKActivity
        // open, with request code 333.
        respond("{\"status\":\"OK\"}");
        click(menu, R.id.llBtnStartBankAggregation);
        request();
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult opened = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(FinicitySDKActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(333, opened.requestCode);
    }

    @Test
    public void aFailedDataCheckShowsWhy() throws Exception {
        MenuActivity menu = readyForDataCheck();
        // An ERROR body's messages are joined after "Error: " in an alert; the step refresh still
        // follows, so its reply is queued and its request read.
        respond("{\"status\":\"ERROR\",\"messages\":[\"No owner\",\"No business\"]}");
        respond("{\"status\":\"SUCCESS\"}");
        click(menu, R.id.llBtnCheckPulling);
        request();
        waitUntil(() -> "Error: No owner, No business".equals(alertMessage()));
        assertFalse(enabled(menu, R.id.llBtnStartBankAggregation));
        request();

        // A 500 reply shows its messages string after a prefix; only the suffix is checked.
        respond(500, "{\"messages\":\"Down for maintenance\"}");
        respond("{\"status\":\"SUCCESS\"}");
        click(menu, R.id.llBtnCheckPulling);
        request();
        waitUntil(() -> alertMessage() != null && alertMessage().endsWith(": Down for maintenance"));
        request();

        String generic = menu.getString(R.string.error_try_later);
        // A status that is neither success nor ERROR falls back to the error_try_later text.
        respond("{\"status\":\"MAYBE\"}");
        click(menu, R.id.llBtnCheckPulling);
        request();
        waitUntil(() -> generic.equals(alertMessage()));
        // With the server shut down the request fails outright, and the same generic text must
        // come back in a new, showing alert.
        server.shutdown();
        alert().dismiss();
        click(menu, R.id.llBtnCheckPulling);
        waitUntil(() -> generic.equals(alertMessage()) && alert().isShowing());
    }
}
