/*
 * Base for the app's Robolectric tests. Each test gets a fresh MockWebServer, and the api.url
 * system property, which BaseActivity reads on every call, points the app at it until the test
 * ends. Tests queue replies with respond before the action that sends the request, because the
 * server answers in queue order. request and waitUntil idle the main looper while polling, since
 * work the screens post there runs only when a test idles it. The remaining helpers reach views,
 * dialogs, toasts and started activities through Robolectric shadows.
 */
package com.caldatra.eprodigyfunding;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldatra.eprodigyfunding.others.SharedPreferencesHelper;
import com.caldatra.eprodigyfunding.others.view.TextField;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Robolectric with a MockWebServer as the app's backend: the app's API URL setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new server per test, so queued replies and recorded requests never carry over into the
     * next test.
     */
    protected MockWebServer server;
    protected SharedPreferencesHelper prefs;

    @Before
    public void startBackend() throws Exception {
        server = new MockWebServer();
        server.start();
        // server.url("/") gives a base URL ending in "/", the form getApiProdUrl returns, so the
        // app can append paths such as auto/get_business_info to it.
        System.setProperty("api.url", server.url("/").toString());
        // Built on the test application's context, so it shares one preference file with the
        // activities the test launches.
        prefs = new SharedPreferencesHelper(context());
    }

    @After
    public void stopBackend() throws Exception {
        // Cleared before shutdown so that no later code can pick up the port of a stopped server.
        System.clearProperty("api.url");
        server.shutdown();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected void respond(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    protected void respond(int code, String json) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(json));
    }

    /** The next request the app sent, within 5 s; the main looper runs meanwhile. */
    protected RecordedRequest request() throws InterruptedException {
        // Within a 5 s deadline, each round first idles the main looper so that work posted from
        // network callbacks can send the next request, then waits up to 10 ms for that request.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(10, TimeUnit.MILLISECONDS);
            if (request != null) return request;
        }
        // Reached only when no request arrived before the deadline.
        throw new AssertionError("the app sent no request");
    }

    /** Runs the main looper until the condition holds (callbacks arrive from OkHttp's threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so a condition that a main-thread callback satisfies is seen
            // in the same round.
            if (condition.getAsBoolean()) return;
            try {
                // The sleep lets OkHttp's threads make progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 5 s");
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // setup runs create, start, postCreate, resume and visible, so any request made in
        // onCreate has already been sent when this returns.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling lets the click's main-thread work finish before the test checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last alert shown that is not the loading dialog. */
    protected static AlertDialog alert() {
        // Walks back from the newest dialog. ProgressDialog extends AlertDialog, so the loading
        // dialog has to be skipped by an explicit check.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        // null when no alert has been shown, and answer then fails with a NullPointerException.
        return null;
    }

    /** Presses a button of the last alert. */
    protected static void answer(int button) {
        alert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a text field of the screen, a TextField or a plain edit text. */
    protected static void type(Activity screen, int id, String text) {
        View view = screen.findViewById(id);
        // A TextField wraps an EditText, so the text goes into the wrapped edit text, where the
        // field reads it from.
        if (view instanceof TextField) {
            ((TextField) view).getEditText().setText(text);
        } else {
            ((EditText) view).setText(text);
        }
    }

    protected static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view instanceof TextField ? ((TextField) view).getText()
                : ((TextView) view).getText().toString();
    }

    protected static JsonObject body(RecordedRequest request) {
        // Reading the body consumes its buffer, so call this only once for each request.
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    protected static String alertMessage() {
        AlertDialog dialog = alert();
        // A missing dialog gives null, while a dialog with a null message gives the string "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static boolean loadingShown() {
        // Looks only at the newest dialog, so an alert shown after the loading dialog makes this
        // reflect the alert instead.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** The activity that this one started last, or null. */
    protected static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one or null; use peekNextStartedActivity to look without removing.
        return shadowOf(activity).getNextStartedActivity();
    }
}
