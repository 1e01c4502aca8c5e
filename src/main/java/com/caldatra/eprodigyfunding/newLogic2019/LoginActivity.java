/*
 * Runs the sign-in screen: it takes a username and password, posts them with fixed app fields to
 * the login endpoint through Retrofit, and on a SUCCESS status opens MenuActivity with the
 * response JSON. Credentials are stored in default SharedPreferences, passed through
 * AESCryptHelper, under two sets of keys: one for the Remember checkbox and one for fingerprint
 * login. onCreate reads these to prefill the fields or to offer a BiometricPrompt that replays the
 * stored pair through loginRequest. Fingerprint login is offered only while the enrolled
 * fingerprint IDs, read by reflection, equal the set stored under KEY_FINGERPRINTS_LIST.
 * Separately, each onStart asks Play Core for a flexible update, and a listener registered there
 * and removed in onStop drives the progress dialog and the install prompt.
 */
package com.caldatra.eprodigyfunding.newLogic2019;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.newLogic2019.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.newLogic2019.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.newLogic2019.others.AESCryptHelper;
import com.caldatra.eprodigyfunding.newLogic2019.others.CheckInternetClass;
import com.caldatra.eprodigyfunding.newLogic2019.others.ConstantsClass;
import com.caldatra.eprodigyfunding.newLogic2019.others.HideKeyboardHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preference keys for the credentials kept by the Remember checkbox; onClick writes their
     * values through AESCryptHelper.encryptValue, and onCreate reads them back with decryptValue.
     */
    private final String KEY_LOGIN = "login";
    private final String KEY_PASSWORD = "password";

    private TextInputEditText txInpEdtxUsername;
    private TextInputEditText txInpEdtxPassword;
    private CheckBox chBoxRemember;

    /**
     * Null until onActivityResult reports that the user accepted the update flow; the install
     * listener dismisses it once the download finishes, fails or is cancelled.
     */
    private ProgressDialog prDialog;
    private AppUpdateManager appUpdateManager;
    /**
     * Receives install state changes only while registered, which happens in checkForUpdate
     * (called from onStart) and ends in onStop. Any other status, such as DOWNLOADING, is ignored,
     * so the progress dialog stays up until one of the three handled states arrives.
     */
    private final InstallStateUpdatedListener appUpdateManagerListener = state -> {
        try {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                if (prDialog != null) {
                    prDialog.dismiss();
                }
                // A finished flexible download is not installed until the user taps Install in
                // notifyUser, which calls completeUpdate.
                notifyUser();
            } else if (state.installStatus() == InstallStatus.CANCELED
                    || state.installStatus() == InstallStatus.FAILED) {
                if (prDialog != null) {
                    prDialog.dismiss();
                }
                Toast.makeText(this, "Update failed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    };

    /**
     * Default preferences shared by every credential, fingerprint and flag read or written in this
     * activity; assigned in onCreate before any other method uses it.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //set toolbar
        Toolbar toolbar = findViewById(R.id.toolbarLogin);
        setSupportActionBar(toolbar);
        // requireNonNull makes onCreate throw right here if setSupportActionBar did not produce an
        // action bar, rather than failing later on a null.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow goes to StartTipsActivity, the same target as onBackPressed, so
        // both exits lead to the same screen.
        toolbar.setNavigationOnClickListener(v -> {
            startActivity(new Intent(this, StartTipsActivity.class));
        });
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        setTitle("");

        findViewById(R.id.btnLogin).setOnClickListener(this);

        txInpEdtxUsername = findViewById(R.id.editTextUsernameL);
        txInpEdtxPassword = findViewById(R.id.editTextPasswordL);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored values are decrypted before being shown, and an empty string is passed as the
        // default when nothing has been remembered yet.
        txInpEdtxUsername.setText(AESCryptHelper.decryptValue(sharedPreferences.getString(KEY_LOGIN, "")));
        txInpEdtxPassword.setText(AESCryptHelper.decryptValue(sharedPreferences.getString(KEY_PASSWORD, "")));

        chBoxRemember = findViewById(R.id.chBoxRemember);
        chBoxRemember.setOnClickListener(this);
        // The box starts checked on every launch, so unless the user unticks it, a login attempt
        // stores the typed credentials.
        chBoxRemember.setChecked(true);

        // Any exception in the whole fingerprint setup is caught and printed below, so a failure
        // here only hides fingerprint login and leaves password login working.
        try {
            RootBeer rootBeer = new RootBeer(this);
            // Fingerprint login is set up only on devices the root check passes; otherwise the
            // global rooted flag is raised and nothing else in this block runs.
            if (!rootBeer.isRooted()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // isFingerGood is only ever set to true in this file, never back to false;
                    // saveFinger checks it to decide whether to store credentials for fingerprint
                    // login.
                    if (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                        ConstantsClass.isFingerGood = true;
                    }
                    String getFinger = sharedPreferences.getString(ConstantsClass.KEY_USE_FINGERPRINT, "");
                    String firstLaunch = sharedPreferences.getString(ConstantsClass.KEY_FIRST_LAUNCH_APP, "");
                    // All three conditions must hold: strong biometrics are available, the
                    // first-launch flag reads "NO", and the user has fingerprint use set to "YES".
                    // A missing preference yields "" and fails the check.
                    if (ConstantsClass.isFingerGood && firstLaunch.equals("NO") && getFinger.equals("YES")) {
                        Set<String> fingerList = sharedPreferences.getStringSet(ConstantsClass.KEY_FINGERPRINTS_LIST, null);
                        if (fingerList != null) {
                            // On API levels above P a null ID set makes isFingersStillSame throw,
                            // which the outer catch swallows, so neither the prompt nor the reset
                            // branch runs. On older levels a null set just compares unequal and
                            // leads to the reset branch.
                            if (isFingersStillSame(fingerList)) {
                                String lastLoginFinger = AESCryptHelper.decryptValue(
                                        sharedPreferences.getString(ConstantsClass.KEY_LOGIN_FINGER, ""));
                                String lastPasswordFinger = AESCryptHelper.decryptValue(
                                        sharedPreferences.getString(ConstantsClass.KEY_PASSWORD_FINGER, ""));
                                // The prompt is offered only when both decrypted fingerprint
                                // credentials are non-empty; otherwise the layout stays hidden and
                                // the user types the password.
                                if (!lastLoginFinger.equals("") && !lastPasswordFinger.equals("")) {
                                    LinearLayout llFinger = findViewById(R.id.llFinger);
                                    llFinger.setVisibility(View.VISIBLE);
                                    // The main executor makes the prompt callbacks run on the UI
                                    // thread, where the toasts and loginRequest's dialog must be
                                    // created.
                                    Executor executor = ContextCompat.getMainExecutor(this);
                                    BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor,
                                            new BiometricPrompt.AuthenticationCallback() {
                                                @Override
                                                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                                                    super.onAuthenticationError(errorCode, errString);
                                                    // Only the two lockout errors get a message; user
                                                    // cancellation and every other error code close the
                                                    // prompt silently.
                                                    if (errorCode == BiometricPrompt.ERROR_LOCKOUT
                                                            || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                                                        Toast.makeText(LoginActivity.this, "Fingerprint Error: Too many attempts, try again later.", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                                                    super.onAuthenticationSucceeded(result);
                                                    // The handler posts the login to the main looper's
                                                    // queue, so the network check and loginRequest run
                                                    // after the success callback has returned.
                                                    final Handler handler1 = new Handler(Looper.getMainLooper());
                                                    handler1.post(() -> {
                                                        if (CheckInternetClass.checkConnection(LoginActivity.this)) {
                                                            // The credentials are read again from preferences
                                                            // here instead of reusing the values checked during
                                                            // onCreate, so this uses whatever saveFinger stored
                                                            // most recently.
                                                            String lastLogin = AESCryptHelper.decryptValue(
                                                                    sharedPreferences.getString(ConstantsClass.KEY_LOGIN_FINGER, ""));
                                                            String lastPassword = AESCryptHelper.decryptValue(
                                                                    sharedPreferences.getString(ConstantsClass.KEY_PASSWORD_FINGER, ""));
                                                            loginRequest(lastLogin, lastPassword);
                                                        } else {
                                                            Toast.makeText(LoginActivity.this,
                                                                    LoginActivity.this.getResources().getString(R.string.check_internet),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }

                                                // A single unrecognised finger leaves the prompt
                                                // open for another try; nothing is done here beyond
                                                // the default.
                                                @Override
                                                public void onAuthenticationFailed() {
                                                    super.onAuthenticationFailed();
                                                }
                                            });
                                    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                                            .setTitle("Login with fingerprint")
                                            .setDescription("Please place your fingertip on the scanner to verify your identity")
                                            .setNegativeButtonText("Cancel")
                                            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                                            .build();
                                    // performClick opens the prompt at once on screen entry, and
                                    // the listener lets the user reopen it by tapping the
                                    // fingerprint area after cancelling.
                                    llFinger.setOnClickListener(v -> biometricPrompt.authenticate(promptInfo));
                                    llFinger.performClick();
                                }
                            } else {
                                // The enrolled fingerprints differ from the saved set, so
                                // fingerprint login is switched off and the saved set is cleared.
                                // The still-encrypted fingerprint credentials are copied into the
                                // last-login keys so that saveFinger can later compare a new login
                                // against them.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putStringSet(ConstantsClass.KEY_FINGERPRINTS_LIST, null);
                                editor.putString(ConstantsClass.KEY_USE_FINGERPRINT, "NO");
                                editor.putString(ConstantsClass.KEY_FIRST_LAUNCH_APP, "NO");
                                editor.putString(ConstantsClass.KEY_LAST_LOGIN,
                                        sharedPreferences.getString(ConstantsClass.KEY_LOGIN_FINGER, ""));
                                editor.putString(ConstantsClass.KEY_LAST_PASSWORD,
                                        sharedPreferences.getString(ConstantsClass.KEY_PASSWORD_FINGER, ""));
                                editor.apply();

                                AlertDialog.Builder builder = new AlertDialog.Builder(this,
                                        android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                builder.setMessage("Fingerprint settings have been changed. Configure the function in the application menu again.")
                                        .setCancelable(true)
                                        .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }
                }
            } else {
                ConstantsClass.isDeviceRooted = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        ((TextView) findViewById(R.id.textViewNameCopyright)).setText("\u00A9 " + year + " Sample Finance Co.");
    }

    @Override
    public void onClick(View v) {
        // Only the login button is handled; the Remember checkbox also reports clicks here but
        // falls through the switch, and its state is read only when the button is pressed.
        switch (v.getId()) {
            case R.id.btnLogin:
                if (!txInpEdtxUsername.getText().toString().isEmpty() && !txInpEdtxPassword.getText().toString().isEmpty()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The Remember choice is written before the connectivity check, so it is
                    // stored or cleared even when the device is offline and no request is sent.
                    if (chBoxRemember.isChecked()) {
                        editor.putString(KEY_LOGIN,
                                AESCryptHelper.encryptValue(txInpEdtxUsername.getText().toString()));
                        editor.putString(KEY_PASSWORD,
                                AESCryptHelper.encryptValue(txInpEdtxPassword.getText().toString()));
                    } else {
                        editor.remove(KEY_LOGIN);
                        editor.remove(KEY_PASSWORD);
                    }
                    editor.apply();
                    if (CheckInternetClass.checkConnection(this)) {
                        HideKeyboardHelper.hideKeyboard(this);
                        // The text is read from the fields again rather than from the encrypted
                        // copies just saved, so the request carries the plain values.
                        loginRequest(txInpEdtxUsername.getText().toString(), txInpEdtxPassword.getText().toString());
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.all_fields_required), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Back opens StartTipsActivity instead of the default behaviour; super is not called and
     * finish is not called, so this activity stays in the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, StartTipsActivity.class));
    }

    /**
     * Shows a blocking progress dialog, sends the login request asynchronously, and dismisses the
     * dialog on each of the four outcomes: SUCCESS or other status with a body, empty body, HTTP
     * error, and transport failure. Both the button and the fingerprint callback call it.
     */
    private void loginRequest(String login, String password) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        JsonObject sendObj = new JsonObject();
        sendObj.addProperty("token", ConstantsClass.prodToken);
        sendObj.addProperty("company", ConstantsClass.prodCompany);
        sendObj.addProperty("type", "caldaTra");
        sendObj.addProperty("os", "Android");
        // The version code is a fixed number sent as a string, not read from the installed
        // package.
        sendObj.addProperty("versionCode", String.valueOf(1000029));
        sendObj.addProperty("username", login);
        sendObj.addProperty("password", password);

        Call<JsonObject> call = RestServiceApiHelper.getApiClient().login(sendObj);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject data = response.body();
                    if (data != null) {
                        String status = "";
                        try {
                            // A missing or non-string status throws here; the exception is printed
                            // and status stays "", which the switch sends to the default branch
                            // and its generic error toast.
                            status = (data.get("status").getAsString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switch (status) {
                            case "SUCCESS":
                                try { //store credentials for fingerprint login
                                    // The successful credentials are stored for fingerprint login
                                    // before MenuActivity starts; if either step throws, the user
                                    // stays here and sees the generic error.
                                    saveFinger(login, password);
                                    Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
                                    // MenuActivity receives the whole response body serialised to
                                    // a JSON string under the key userDataJson.
                                    intent.putExtra("userDataJson", data.toString());// Pass json object to the MenuActivity
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(LoginActivity.this,
                                            "Login " +
                                                    LoginActivity.this.getResources().getString(R.string.error_try_later),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case "ERROR":
                                ParseErrorHelper.parseError1(LoginActivity.this, data);
                                break;
                            default:
                                Toast.makeText(LoginActivity.this,
                                        "Login " +
                                                LoginActivity.this.getResources().getString(R.string.error_try_later),
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }
                        // The dialog is dismissed after the switch, so on success it is closed
                        // after MenuActivity has been started.
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(LoginActivity.this,
                                "Login " +
                                        LoginActivity.this.getResources().getString(R.string.error_try_later),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx responses are handed to ParseErrorHelper.parseError2 with the raw
                    // Response, while a 2xx body with status ERROR goes to parseError1 with the
                    // parsed JSON.
                    ParseErrorHelper.parseError2(LoginActivity.this, response);
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable throwable) {
                throwable.printStackTrace();
                dialog.dismiss();
                Toast.makeText(LoginActivity.this,
                        "Login " +
                                LoginActivity.this.getResources().getString(R.string.error_try_later),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing unless strong biometrics were found in onCreate. It stores the login and
     * password under the fingerprint keys. If they differ from the pair saved in the last-login
     * keys, fingerprint use is turned off. For example, if user1 was saved there and user2 now
     * logs in, KEY_USE_FINGERPRINT becomes "NO", while a repeat login by user1 leaves it
     * unchanged.
     */
    private void saveFinger(String login, String password) {
        if (ConstantsClass.isFingerGood) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(ConstantsClass.KEY_LOGIN_FINGER, AESCryptHelper.encryptValue(login));
            editor.putString(ConstantsClass.KEY_PASSWORD_FINGER, AESCryptHelper.encryptValue(password));
            // The last-login keys hold values copied still encrypted by the reset branch in
            // onCreate, so they are decrypted here before being compared with the plain arguments.
            String lastLogin = AESCryptHelper.decryptValue(sharedPreferences.getString(ConstantsClass.KEY_LAST_LOGIN, ""));
            String lastPassword = AESCryptHelper.decryptValue(sharedPreferences.getString(ConstantsClass.KEY_LAST_PASSWORD, ""));
            if (!login.equals(lastLogin) || !password.equals(lastPassword)) {
                editor.putString(ConstantsClass.KEY_USE_FINGERPRINT, "NO");
            }
            editor.apply();
        }
    }

    /**
     * Compares the saved ID strings with the currently enrolled ones as sets, so order does not
     * matter but adding or removing any fingerprint makes them unequal. Above API P a null current
     * set throws NullPointerException; at or below P it simply returns false.
     */
    private boolean isFingersStillSame(Set<String> lastList) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Set<String> all = Objects.requireNonNull(getFingerprintInfo(this));
            return lastList.equals(all);
        }
        return lastList.equals(getFingerprintInfo(this));
    }

    /**
     * Reads enrolled fingerprint IDs through reflection and returns them as strings in a set, or
     * null if the system returned no list or a reflective call failed. For example, enrolled IDs
     * 12 and 34 give {"12", "34"}, and two entries with the same ID collapse into one.
     */
    public static Set<String> getFingerprintInfo(Context context) {
        Set<String> fingerSet = null;
        try {
            // The manager is looked up by its service name string, which is why the lint warning
            // for that constant is suppressed.
            @SuppressLint("WrongConstant") FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
            Method getEnrolledFingerprints = FingerprintManager.class.getDeclaredMethod("getEnrolledFingerprints");
            Object fingerObj = getEnrolledFingerprints.invoke(fingerprintManager);
            if (fingerObj != null) {
                List fingerList = new ArrayList<>();
                // Above API P each entry is read with getBiometricId; at or below P, getFingerId
                // is used instead, so the stored set and the current set must come from the same
                // API level to match.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    @SuppressLint("PrivateApi") Method getBiometricId = Class.forName("android.hardware.fingerprint.Fingerprint").getMethod("getBiometricId");
                    for (int i = 0; i < ((List<?>) fingerObj).size(); i++) {
                        Object fingerPr = ((List<?>) fingerObj).get(i);
                        // Null entries in the enrolled list are skipped rather than turned into
                        // the string "null".
                        if (fingerPr != null) {
                            fingerList.add(String.valueOf(getBiometricId.invoke(fingerPr)));
                        }
                    }
                    fingerSet = new HashSet<>(fingerList);
                } else {
                    @SuppressLint("PrivateApi") Class<?> fingerprintClass = Class.forName("android.hardware.fingerprint.Fingerprint");
                    Method getFingerId = fingerprintClass.getDeclaredMethod("getFingerId");
                    for (int i = 0; i < ((List<?>) fingerObj).size(); i++) {
                        Object fingerId = ((List<?>) fingerObj).get(i);
                        if (fingerId != null) {
                            fingerList.add(String.valueOf(getFingerId.invoke(fingerId)));
                        }
                    }
                    fingerSet = new HashSet<>(fingerList);
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            // An exception part way through the loop leaves fingerSet as null, so callers get null
            // rather than a partial set.
            e.printStackTrace();
        }
        return fingerSet;
    }

    /**
     * Called from each onStart, so every return to this screen creates a fresh AppUpdateManager
     * and registers the listener on it; onStop unregisters from whichever manager was created
     * last.
     */
    private void checkForUpdate() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(this);
            appUpdateManager.registerListener(appUpdateManagerListener);
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        // The request code passed here is the one onActivityResult checks before
                        // showing the download progress dialog.
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo, AppUpdateType.FLEXIBLE,
                                LoginActivity.this, 1234);
                        // A second info query covers an update that is already downloaded, letting
                        // the install prompt appear without waiting for a listener event.
                        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo1 -> {
                            if (appUpdateInfo1.installStatus() == InstallStatus.DOWNLOADED) {
                                notifyUser();
                            }
                        });
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    notifyUser();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a cancellable dialog whose Install button calls completeUpdate on appUpdateManager. It
     * is reached from the install listener and from both update-info checks, so it relies on
     * checkForUpdate having set appUpdateManager first.
     */
    private void notifyUser() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage("An update has just been downloaded.")
                    .setCancelable(true)
                    .setPositiveButton("Install", (dialog, id) -> appUpdateManager.completeUpdate());
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the update flow's request code with RESULT_OK opens the progress dialog; a declined
        // or cancelled flow leaves prDialog as it was.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            try {
                // The dialog is stored in the field, not a local, so the install listener can
                // dismiss it when the download ends.
                prDialog = new ProgressDialog(this);
                prDialog.setMessage("Loading...");
                prDialog.setIndeterminate(true);
                prDialog.setCancelable(false);
                prDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkForUpdate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If onStop runs before checkForUpdate has created the manager, the null call throws and
        // is caught here.
        try {
            appUpdateManager.unregisterListener(appUpdateManagerListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
