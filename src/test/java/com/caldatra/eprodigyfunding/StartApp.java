/*
 * Runs the app's screens in sequence under Robolectric, which records the intents an activity
 * starts but does not launch them. next() lets virtual time pass, takes the recorded intent, and
 * show() launches its class so the run can go on from the new screen. walk() drives each screen
 * with the AppTestBase helpers, waits with waitUntil for replies that arrive off the main thread,
 * and prints each step through say(). Results from step screens are handed back to the menu
 * together with the intent that opened them. PlayStoreStandIn's static fields are state shared
 * with the app, so newerVersion has to be set before the screen that asks the store is created.
 */
package com.caldatra.eprodigyfunding;

import static com.caldatra.eprodigyfunding.AppTestBase.answer;
import static com.caldatra.eprodigyfunding.AppTestBase.click;
import static com.caldatra.eprodigyfunding.AppTestBase.launch;
import static com.caldatra.eprodigyfunding.AppTestBase.started;
import static com.caldatra.eprodigyfunding.AppTestBase.text;
import static com.caldatra.eprodigyfunding.AppTestBase.toast;
import static com.caldatra.eprodigyfunding.AppTestBase.type;
import static com.caldatra.eprodigyfunding.AppTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caldatra.eprodigyfunding.others.SplashActivity;
import com.caldatra.eprodigyfunding.others.view.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.time.Duration;
import java.util.Arrays;

/**
 * The start command (./start.sh): launches the app's launcher, others/SplashActivity, under
 * Robolectric (Android's host here) against the running stub backend, and prints the screen it
 * reaches. With -Dwalk=true it goes on the way a user does through every job: start tips,
 * registration, the menu, business and owner information, the data check, bank aggregation and its
 * decision, the appeal, logout, login with remembered credentials, the fingerprint offer and
 * fingerprint login, and closing the account; it prints each screen and result.
 * The device is one with biometrics and without root (UnrootedDevice, as in the tests); the Play
 * Store is PlayStoreStandIn, which offers a newer version when the login screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UnrootedDevice.class, PlayStoreStandIn.class},
        instrumentedPackages = {"com.scottyab.rootbeer", "com.google.android.play.core.appupdate"})
public class StartApp {

    @Test
    public void start() throws Exception {
        // Follows the splash screen to whatever screen it opens first and prints its name.
        Activity screen = next(launch(SplashActivity.class));
        // Boolean.getBoolean reads the JVM system property walk, so only -Dwalk=true turns on the
        // full walk.
        if (Boolean.getBoolean("walk")) {
            // The cast expects the splash screen to open the start tips on a first run; any other
            // screen fails the run here with a ClassCastException.
            walk((StartTipsActivity) screen);
        }
    }

    /** The screen that this one opened, launched the way Android would. */
    private static Activity next(Activity from) {
        // Advances the main looper by one second of virtual time, so delayed work such as a splash
        // pause runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = started(from);
        // Fails with the name of the screen that stalled, instead of failing later with a null
        // intent.
        assertTrue(from.getLocalClassName() + " opened no screen", intent != null);
        return show(intent);
    }

    private static Activity show(Intent intent) {
        // Passes the intent on as well, so the new screen sees the same extras it would get from
        // Android.
        Activity screen = launch(activityClass(intent), intent);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Loads the target class from the intent's component name; an unknown class becomes an
            // AssertionError, so the run fails rather than throwing a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void say(String job, String result) {
        System.out.println(job + ": " + result);
    }

    private static void pickState(Activity screen, String code) {
        // The spinner's items follow the state_codes array, so an item's position in that array is
        // its position in the spinner.
        String[] codes = screen.getResources().getStringArray(R.array.state_codes);
        ((Spinner) screen.findViewById(R.id.state)).setSelection(Arrays.asList(codes).indexOf(code));
    }

    /** Leaves a step screen by its up arrow and hands its result to the menu. */
    private static void back(MenuActivity menu, Activity screen, int toolbarId, Intent opened) {
        // The up arrow is the toolbar's ImageButton child, so clicking every ImageButton in the
        // toolbar presses it without knowing its id.
        Toolbar toolbar = screen.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(screen.isFinishing());
        // Robolectric does not pass a finished screen's result back on its own, so the result is
        // delivered by hand, paired with the intent that opened the step.
        shadowOf(menu).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void walk(StartTipsActivity tips) throws Exception {
        // Adding the current time gives each run a new user name, so a repeated run does not
        // collide with a user registered before.
        String user = "walker" + System.currentTimeMillis();
        say("launch", "start tips shown");

        click(tips, R.id.btnStartRegistration);
        Activity registration = next(tips);
        say("start tips", "registration opened");
        type(registration, R.id.editTextUsername, user);
        // An address without @ should be refused before anything is sent, and the toast records
        // which message appeared.
        type(registration, R.id.editTextEmail, "walker-at-example");
        type(registration, R.id.editTextPassword, "Walker1!");
        type(registration, R.id.editTextConPassword, "Walker1!");
        click(registration, R.id.btnRegistration);
        say("register, wrong e-mail", toast());
        type(registration, R.id.editTextEmail, user + "@example.com");
        click(registration, R.id.btnRegistration);
        // Registration and the automatic login answer off the main thread, so the run polls until
        // the menu has been started.
        waitUntil(() -> shadowOf(registration).peekNextStartedActivity() != null);
        MenuActivity menu = (MenuActivity) show(started(registration));
        say("register", "menu, business step open: " + menu.findViewById(R.id.llBtnStartBusinessData).isEnabled());

        click(menu, R.id.llBtnStartBusinessData);
        // Keeps the intent that opened the step so back() can pair the step's result with it.
        Intent opened = shadowOf(menu).peekNextStartedActivity();
        BusInfoActivity business = (BusInfoActivity) show(started(menu));
        type(business, R.id.legal_business_name, "Walker Bakery LLC");
        type(business, R.id.dba, "Walker Bakery");
        type(business, R.id.business_address, "1 Main St");
        type(business, R.id.city, "Austin");
        pickState(business, "TX");
        // A four-digit zip should be refused; the toast and the field's error flag show how.
        type(business, R.id.zip_code, "7330");
        type(business, R.id.federal_tax_id, "123456789");
        click(business, R.id.btnSaveBusInfo);
        say("business, 4-digit zip", toast() + " / zip error: " + business.mZipCode.hasError());
        type(business, R.id.zip_code, "73301");
        click(business, R.id.btnSaveBusInfo);
        waitUntil(() -> "Data added successfully.".equals(toast()));
        say("business", toast());
        back(menu, business, R.id.toolbarBusInfo, opened);
        // The owner step is enabled only once the menu has handled the business result, which may
        // need a server round trip.
        waitUntil(() -> menu.findViewById(R.id.llBtnStartOwnerData).isEnabled());
        say("menu after business", "owner step open: " + text(menu, R.id.tvUserMessage));

        click(menu, R.id.llBtnStartOwnerData);
        opened = shadowOf(menu).peekNextStartedActivity();
        OwnerInfoActivity owner = (OwnerInfoActivity) show(started(menu));
        // Printed before any typing, so it shows what the screen filled in on its own.
        say("owner, e-mail", text(owner, R.id.email_address));
        type(owner, R.id.owner_1_full_name, "Wendy Walker");
        type(owner, R.id.home_address, "9 Oak Ave");
        type(owner, R.id.city, "San Jose");
        pickState(owner, "CA");
        type(owner, R.id.zip_code, "95112");
        type(owner, R.id.owner_phone, "5125550100");
        type(owner, R.id.social_security, "123456789");
        ((TextField) owner.findViewById(R.id.date_of_birth)).getEditText().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(owner.getSupportFragmentManager().findFragmentByTag("DatePickerDialog") != null);
        // Skips the picker's own widgets and calls the activity's callback with the chosen year,
        // month and day and no view.
        owner.onDateSet(null, 1985, 2, 14);
        // Reads the fields back, so any formatting the screen applied to phone, social security
        // and date appears in the output.
        say("owner, typed", text(owner, R.id.owner_phone) + " " + text(owner, R.id.social_security)
                + " " + text(owner, R.id.date_of_birth));
        click(owner, R.id.btnSaveOwnerInfo);
        waitUntil(() -> "Data added successfully.".equals(toast()));
        say("owner", toast());
        back(menu, owner, R.id.toolbarOwnerInfo, opened);
        waitUntil(() -> menu.findViewById(R.id.llBtnCheckPulling).getVisibility() == View.VISIBLE);
        say("menu after owner", text(menu, R.id.tvUserMessage));

        click(menu, R.id.llBtnCheckPulling);
        // Polls for both the enabled button and a message starting with "Link", so the run waits
        // until the data check has finished and the menu has updated.
        waitUntil(() -> menu.findViewById(R.id.llBtnStartBankAggregation).isEnabled()
                && text(menu, R.id.tvUserMessage).startsWith("Link"));
        say("data check", "bank aggregation open: " + text(menu, R.id.tvUserMessage));

        click(menu, R.id.llBtnStartBankAggregation);
        // The bank screen is started only after the menu's own request returns, so the intent is
        // read after polling.
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        opened = shadowOf(menu).peekNextStartedActivity();
        FinicitySDKActivity bank = (FinicitySDKActivity) show(started(menu));
        click(bank, R.id.btnFinReviewStart);
        // Polls until the review status has been filled in with text starting with "Status:".
        waitUntil(() -> text(bank, R.id.tvFinReviewStatus).startsWith("Status:"));
        say("bank aggregation", text(bank, R.id.tvFinReviewStatus) + " - " + text(bank, R.id.tvFinReviewMessage));

        type(bank, R.id.edtxFinReviewAppeal, "The business moved to Texas last year.");
        click(bank, R.id.btnFinReviewAppeal);
        waitUntil(() -> bank.getString(R.string.appeal_sent).equals(toast()));
        say("appeal", toast());
        click(bank, R.id.btnFinReviewFinish);
        // As in back(), the bank screen's result is delivered by hand, and it is paired with the
        // intent kept when the screen opened.
        shadowOf(menu).receiveResult(opened, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> menu.findViewById(R.id.userStatusView).getVisibility() == View.VISIBLE);
        say("menu after decision", text(menu, R.id.tvUserStatus) + " - " + text(menu, R.id.tvUserMessage));

        SwipeRefreshLayout swipe = menu.findViewById(R.id.swipeRefreshLayoutMenu);
        // setRefreshing(true) only shows the spinner and never calls the listener, so the listener
        // is read from the private mListener field and called directly, the way a swipe would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Waits until the app clears the refresh indicator, which marks that its refresh has
        // finished.
        waitUntil(() -> !swipe.isRefreshing());
        say("swipe refresh", text(menu, R.id.tvUserStatus));

        shadowOf(menu).clickMenuItem(R.id.logout);
        // Confirms the logout dialog with its positive button.
        answer(DialogInterface.BUTTON_POSITIVE);
        // Set before the login screen is created, because PlayStoreStandIn.create reads
        // newerVersion when the app asks for its update manager.
        PlayStoreStandIn.newerVersion = 1000033; // the app reports 1000032
        LoginActivity login = (LoginActivity) show(started(menu));
        say("logout", "login screen");
        // Runs the pending main-thread work so the login screen's update check has finished before
        // the store is read.
        shadowOf(Looper.getMainLooper()).idle();
        say("update check", "store offers " + PlayStoreStandIn.newerVersion + ", immediate update flow shown: "
                + PlayStoreStandIn.store.isImmediateFlowVisible());
        // Closes the immediate update flow as a user refusal; the following line prints whether
        // the flow is still visible.
        PlayStoreStandIn.store.userRejectsUpdate();
        say("update declined", "update flow shown: " + PlayStoreStandIn.store.isImmediateFlowVisible());
        type(login, R.id.editTextUsernameL, user);
        type(login, R.id.editTextPasswordL, "Walker1!");
        click(login, R.id.btnLogin);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MenuActivity menu2 = (MenuActivity) show(started(login));
        say("login", text(menu2, R.id.tvUserStatus));
        // Accepts the dialog that offers fingerprint login after signing in.
        answer(DialogInterface.BUTTON_POSITIVE);
        say("fingerprint offer", "accepted");

        // Pressing back on the menu asks for confirmation, and the positive answer goes to the
        // login screen.
        menu2.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        LoginActivity login2 = (LoginActivity) show(started(menu2));
        say("remembered login", text(login2, R.id.editTextUsernameL));
        // The fingerprint section must be visible, which means the login screen kept the
        // credentials and the fingerprint consent from before.
        assertEquals(View.VISIBLE, login2.findViewById(R.id.llFinger).getVisibility());
        // Completes the biometric prompt that the login screen opened on its own; without an open
        // prompt there is no session to succeed.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitUntil(() -> shadowOf(login2).peekNextStartedActivity() != null);
        MenuActivity menu3 = (MenuActivity) show(started(login2));
        say("fingerprint login", text(menu3, R.id.tvUserMessage));

        click(menu3, R.id.btnCloseAccount);
        // Confirms closing the account; the screen it opens after the server replies is launched
        // and printed.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shadowOf(menu3).peekNextStartedActivity() != null);
        show(started(menu3));
        say("close account", "back on login");

        // Launches the splash screen anew and prints the screen it opens now, which depends on
        // what the app stored during this run.
        next(launch(SplashActivity.class));
        say("launch again", "start tips turned off, login shown");
    }
}
