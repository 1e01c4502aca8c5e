/*
 * Runs the login screen: it signs a user in with typed credentials or, where allowed, with
 * credentials saved for fingerprint login, then opens the menu screen with the server's user data.
 * In onCreate it fills the fields from saved preferences, checks the device with RootBeer, and
 * only on a non-rooted device with strong biometrics decides whether to offer fingerprint login.
 * That choice depends on the saved fingerprint-ID set still matching the enrolled fingerprints,
 * which getFingerprintInfo reads by reflection. Both login paths end in loginRequest, whose
 * success path calls saveFinger. An immediate Play in-app update check runs on every start.
 */
package com.caldatra.eprodigyfunding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.caldatra.eprodigyfunding.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.others.BaseActivity;
import com.caldatra.eprodigyfunding.others.CheckInternetClass;
import com.caldatra.eprodigyfunding.others.HideKeyboardHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.JsonObject;
import com.scottyab.rootbeer.RootBeer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own button and checkbox clicks, and relies on BaseActivity for the preference
 * helper, toasts, loading indicator and default API request parts.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in onCreate and read again in onClick, so all three fields exist only after onCreate
     * has run.
     */
    private TextInputEditText txInpEdtxUsername;
    private TextInputEditText txInpEdtxPassword;
    private CheckBox chBoxRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // clear application shared preferences
        sharedPreferencesHelper.clearAppCacheData();

        // The toolbar's navigation action opens StartTipsActivity, the same screen as
        // onBackPressed.
        Toolbar toolbar = findViewById(R.id.toolbarLogin);
        initToolbar(toolbar, view -> {
            Intent intent = new Intent(this, StartTipsActivity.class);
            startActivity(intent);
        }, true);

        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        txInpEdtxUsername = findViewById(R.id.editTextUsernameL);
        txInpEdtxPassword = findViewById(R.id.editTextPasswordL);
        // Any username and password saved earlier by the remember option are shown again here.
        txInpEdtxUsername.setText(sharedPreferencesHelper.getLogin());
        txInpEdtxPassword.setText(sharedPreferencesHelper.getPassword());

        chBoxRemember = findViewById(R.id.chBoxRemember);
        chBoxRemember.setOnClickListener(this);
        // Remember is ticked on every launch, so a login saves the credentials unless the user
        // unticks it first.
        chBoxRemember.setChecked(true);

        try {
            boolean isDeviceRooted;
            RootBeer rootBeer = new RootBeer(this);
            isDeviceRooted = rootBeer.isRooted();
            // A rooted device only sets a flag here and never reaches the fingerprint branch.
            if (isDeviceRooted) sharedPreferencesHelper.setIsDeviceRooted(true);
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    BiometricManager biometricManager = BiometricManager.from(this);
                    boolean canAuthenticate = biometricManager.canAuthenticate(
                            BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
                    // The flag is only ever set to true here, so a true value saved on an earlier
                    // launch stays even if strong biometrics are now unavailable.
                    if (canAuthenticate) sharedPreferencesHelper.setIsFingerGood(true);

                    String mUseFingerprint = sharedPreferencesHelper.getUseFingerprint();
                    String mIsFirstLaunch = sharedPreferencesHelper.getIsFirstLaunch();

                    // Fingerprint login is offered only when three things hold: strong biometrics
                    // are usable, the first-launch marker is exactly "NO", and the user's choice
                    // is exactly "YES".
                    if (sharedPreferencesHelper.getIsFingerGood() &&
                            mIsFirstLaunch.equals("NO") && mUseFingerprint.equals("YES")) {

                        // check if changes in fingerprints on device (added or removed)
                        Set<String> setWithFPrIdOld = sharedPreferencesHelper.getFingerprintsList();

                        // With no saved set, nothing is offered and no dialog is shown.
                        if (setWithFPrIdOld != null) {

                            boolean isFintersStillSame = isFingersStillSame(setWithFPrIdOld);

                            if (isFintersStillSame) { // called with true value if fingers still same!!!

                                String mUsernameFinger = sharedPreferencesHelper.getLoginFinger();
                                String mPasswordFinger = sharedPreferencesHelper.getPasswordFinger();

                                // Both saved fingerprint credentials must be non-empty, otherwise
                                // the fingerprint option stays hidden.
                                if (!mUsernameFinger.isEmpty() && !mPasswordFinger.isEmpty()) {
                                    LinearLayout llFinger = findViewById(R.id.llFinger);
                                    llFinger.setVisibility(View.VISIBLE);

                                    Executor executor = ContextCompat.getMainExecutor(this);
                                    BiometricPrompt biometricPrompt;
                                    // With the main executor, the callbacks below run on the UI
                                    // thread.
                                    biometricPrompt = new BiometricPrompt(LoginActivity.this, executor,
                                            new BiometricPrompt.AuthenticationCallback() {
                                                @Override
                                                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                                                    super.onAuthenticationError(errorCode, errString);

                                                    // Only the two lockout codes show a message, and
                                                    // both show the same text; cancellation and other
                                                    // errors close the prompt silently.
                                                    if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT)
                                                        showToastShort(LoginActivity.this,
                                                                "Fingerprint Error: Too many attempts, try again later.");
                                                    else if (errorCode == BiometricPrompt.ERROR_LOCKOUT)
                                                        showToastShort(LoginActivity.this,
                                                                "Fingerprint Error: Too many attempts, try again later.");
                                                }

                                                @Override
                                                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                                                    super.onAuthenticationSucceeded(result);

                                                    // The login is queued on the main looper, so it
                                                    // starts after this callback has returned. The
                                                    // connection is checked first so no request is sent
                                                    // while offline.
                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                        if (CheckInternetClass.checkConnection(LoginActivity.this)) {
                                                            String login = sharedPreferencesHelper.getLoginFinger();
                                                            String password = sharedPreferencesHelper.getPasswordFinger();
                                                            loginRequest(login, password);
                                                        } else {
                                                            showToastShort(LoginActivity.this,
                                                                    getResources().getString(R.string.check_internet));
                                                        }
                                                    });
                                                }

                                                // A single unrecognised finger only calls the
                                                // superclass; the prompt stays open for another try.
                                                @Override
                                                public void onAuthenticationFailed() {
                                                    super.onAuthenticationFailed();
                                                }
                                            });

                                    // A negative button text is needed because strong biometrics
                                    // alone are allowed, with no device-credential fallback.
                                    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                                            .setTitle("Login with fingerprint")
                                            .setDescription("Please place your fingertip on the scanner to verify your identity")
                                            .setNegativeButtonText("Cancel")
                                            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                                            .build();

                                    // pop up activation fingerprint window on click
                                    llFinger.setOnClickListener(view ->
                                            biometricPrompt.authenticate(promptInfo));
                                    // The prompt opens as soon as the screen is created, and
                                    // tapping the fingerprint row opens it again.
                                    llFinger.performClick();
                                }

                            } else {
                                // case when user change fingerprints in device settings
                                sharedPreferencesHelper.setFingerprintsList(null);
                                // The first-launch marker is still set to "NO" and fingerprint use
                                // is turned off, so fingerprint login stays hidden until the user
                                // enables it again.
                                sharedPreferencesHelper.setUseFingerprint("NO");
                                sharedPreferencesHelper.setIsFirstLaunch("NO");
                                // The fingerprint credentials become the last known login.
                                // saveFinger compares later logins against them to decide whether
                                // to keep fingerprint use.
                                sharedPreferencesHelper.setLastLogin(sharedPreferencesHelper.getLoginFinger());
                                sharedPreferencesHelper.setLastPassword(sharedPreferencesHelper.getPasswordFinger());

                                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                builder.setMessage("Fingerprint settings have been changed. Configure the function " +
                                                "in the application menu again.")
                                        .setCancelable(true)
                                        .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // IN APP UPDATE !!!
        checkAppForUpdate();

        // The year is read at runtime, so the notice always shows the device's current year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        TextView textViewNameCopyright = findViewById(R.id.textViewNameCopyright);
        textViewNameCopyright.setText("\u00A9 ".concat(year).concat(" caldaTra Financial, LLC."));
    }

    /**
     * The checkbox is also registered here, but only the login button is handled; a checkbox click
     * just toggles it.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLogin) {
            // Whitespace counts as content, so "  " passes this check.
            if (!txInpEdtxUsername.getText().toString().isEmpty() &&
                    !txInpEdtxPassword.getText().toString().isEmpty()) {

                // The remember choice is saved before the connection check, so it is applied even
                // when the login is not sent.
                if (chBoxRemember.isChecked()) {
                    sharedPreferencesHelper.setLogin(txInpEdtxUsername.getText().toString());
                    sharedPreferencesHelper.setPassword(txInpEdtxPassword.getText().toString());
                } else {
                    sharedPreferencesHelper.removeLogin();
                    sharedPreferencesHelper.removePassword();
                }

                if (CheckInternetClass.checkConnection(this)) {
                    // The keyboard is hidden and both fields lose focus before the request starts,
                    // so the loading indicator is not covered.
                    HideKeyboardHelper.hideKeyboard(this);
                    txInpEdtxUsername.clearFocus();
                    txInpEdtxPassword.clearFocus();

                    loginRequest(txInpEdtxUsername.getText().toString(), txInpEdtxPassword.getText().toString());
                } else
                    showToastShort(this, getResources().getString(R.string.check_internet));
            } else
                showToastShort(this, getResources().getString(R.string.all_fields_required));
        }
    }

    /**
     * Sends the login request for both the typed-credentials path and the fingerprint path. The
     * loading indicator shown here is hidden on every branch of the response and failure
     * callbacks.
     */
    private void loginRequest(final String username, final String password) {
        showLoading();

        // create API call
        JsonObject jsonObject = createDefaultApiRequest();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("type", "caldaTra");
        jsonObject.addProperty("os", "Android");
        // The version code is sent as a string, not read from the build.
        jsonObject.addProperty("versionCode", String.valueOf(1000032));

        RestServiceApiHelper.getApiClient().login(getDefaultApiHeaders(), jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Only 2xx responses are parsed here; other codes go to parseError2 with the raw
                // response.
                if (response.isSuccessful()) {
                    JsonObject responseJson = response.body();
                    if (responseJson != null) {
                        String status = "";
                        try {
                            // If "status" is missing, get returns null and getAsString throws. The
                            // catch keeps status as "", which falls to the default branch and
                            // shows the generic error toast.
                            status = responseJson.get("status").getAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        switch (status) {
                            // saveFinger runs before the menu screen opens, so the fingerprint
                            // credentials are updated only after the server accepts the login.
                            case "SUCCESS":
                                try {
                                    saveFinger(username, password);
                                    Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
                                    // The whole response body is passed on as a JSON string for
                                    // MenuActivity to read.
                                    intent.putExtra("userDataJson", responseJson.toString());
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToastShort(LoginActivity.this,
                                            "Login " + getResources().getString(R.string.error_try_later));
                                }
                                break;

                            case "ERROR":
                                ParseErrorHelper.parseError1(LoginActivity.this, responseJson);
                                break;

                            default:
                                showToastShort(LoginActivity.this,
                                        "Login " + getResources().getString(R.string.error_try_later));
                        }

                        // Reached after every switch branch, including the SUCCESS branch that has
                        // already started MenuActivity.
                        hideLoading();
                    } else {
                        hideLoading();
                        showToastShort(LoginActivity.this,
                                "Login " + getResources().getString(R.string.error_try_later));
                    }
                } else {
                    hideLoading();
                    ParseErrorHelper.parseError2(LoginActivity.this, response);
                }
            }

            // Called for network or conversion failures where no usable response exists.
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                t.printStackTrace();
                hideLoading();
                showToastShort(LoginActivity.this,
                        "Login " + getResources().getString(R.string.error_try_later));
            }
        });
    }

    /**
     * Saves the credentials just used for later fingerprint login, but only on a device flagged as
     * having strong biometrics. Fingerprint use is turned off when these differ from the last
     * saved login. Example: if the last login was user "a" and user "b" now logs in, "b" is saved
     * as the fingerprint user but fingerprint use becomes "NO".
     */
    private void saveFinger(String login, String password) {
        if (sharedPreferencesHelper.getIsFingerGood()) {
            sharedPreferencesHelper.setLoginFinger(login);
            sharedPreferencesHelper.setPasswordFinger(password);
            String mLastLogin = sharedPreferencesHelper.getLastLogin();
            String mLastPassword = sharedPreferencesHelper.getLastPassword();

            // case when user login with another user
            if (!login.equals(mLastLogin) || !password.equals(mLastPassword))
                sharedPreferencesHelper.setUseFingerprint("NO");
        }
    }

    /**
     * Returns true only when the saved ID set equals the current one. Adding or removing a
     * fingerprint changes the set, so the result is false.
     */
    private boolean isFingersStillSame(Set<String> setWithFPrIdOld) { // true - if enrolled fingerprints have not changed
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Above Android P a null current set makes requireNonNull throw. The exception reaches
            // onCreate's catch, and fingerprint login is skipped without the reset dialog.
            Set<String> setWithFPrIdNew = Objects.requireNonNull(
                    LoginActivity.getFingerprintInfo(LoginActivity.this));
            return setWithFPrIdOld.equals(setWithFPrIdNew);
        }
        Set<String> setWithFPrId = LoginActivity.getFingerprintInfo(LoginActivity.this);
        // At P or below a null current set just makes equals return false, which takes the reset
        // path in onCreate.
        return setWithFPrIdOld.equals(setWithFPrId);
    }

    /**
     * Returns the enrolled fingerprint IDs as strings, read through reflection on
     * FingerprintManager's getEnrolledFingerprints. It returns null if that call gives null or a
     * listed reflection exception is caught. An empty enrollment gives an empty set, and duplicate
     * IDs collapse into one entry.
     */
    public static Set<String> getFingerprintInfo(Context context) {
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

            Class<FingerprintManager> fingerprintManagerClass = FingerprintManager.class;
            Method hasEnrolled = fingerprintManagerClass.getDeclaredMethod("getEnrolledFingerprints");
            Object enrolledFprObject = hasEnrolled.invoke(fingerprintManager);
            if (enrolledFprObject != null) {
                List<?> enrolledFprList = (List<?>) enrolledFprObject;
                List retList = new ArrayList<>();

                // The ID accessor differs by platform level: above P it uses getBiometricId,
                // looked up with getMethod, which finds public methods including inherited ones;
                // at P or below it uses getFingerId, looked up with getDeclaredMethod on
                // Fingerprint itself.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    Method fingerprintGetId = Class.forName("android.hardware.fingerprint.Fingerprint")
                            .getMethod("getBiometricId");
                    for (int i = 0; i < enrolledFprList.size(); i++) {
                        Object fObj = enrolledFprList.get(i); // android.hardware.fingerprint.Fingerprint
                        // Null entries are skipped, so the set holds only IDs of real fingerprint
                        // objects.
                        if (fObj != null)
                            retList.add(String.valueOf(fingerprintGetId.invoke(fObj)));
                    }
                    // A HashSet makes the later comparison ignore order, so the same fingers
                    // listed in a different order still match.
                    return new HashSet<>(retList);
                } else {
                    Method fingerprintGetId = null;
                    Class<?> clazz = Class.forName("android.hardware.fingerprint.Fingerprint");
                    fingerprintGetId = clazz.getDeclaredMethod("getFingerId");

                    // fingerprint ids are added as text, as the stored set holds strings
                    for (int i = 0; i < enrolledFprList.size(); i++) {
                        Object fObj = enrolledFprList.get(i);
                        if (fObj != null)
                            retList.add(String.valueOf(fingerprintGetId.invoke(fObj)));
                    }
                    return new HashSet<>(retList);
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException |
                 ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Method for IN APP UPDATE !!!
     */
    private void checkAppForUpdate() {
        // The launcher is registered from onCreate because AndroidX requires
        // registerForActivityResult to run before the activity is started.
        try {
            ActivityResultLauncher<IntentSenderRequest> activityResultLauncher = createAppUpdateResultLauncher();
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // Only immediate updates are started; when just a flexible update is allowed,
                // nothing happens.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        // immediate update available case
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                activityResultLauncher,
                                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for IN APP UPDATE !!!
     */
    private ActivityResultLauncher<IntentSenderRequest> createAppUpdateResultLauncher() {
        // Success and user cancellation are silent; any other result code shows the generic retry
        // toast.
        return registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    switch (result.getResultCode()) {
                        case RESULT_OK: // success
                        case RESULT_CANCELED: // cancelled by user
                            break;
                        default:
                            showToastShort(LoginActivity.this, getString(R.string.error_try_later));
                    }
                });
    }

    /**
     * The superclass is not called, so Back opens StartTipsActivity on top of this screen instead
     * of closing it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, StartTipsActivity.class);
        startActivity(intent);
    }
}
