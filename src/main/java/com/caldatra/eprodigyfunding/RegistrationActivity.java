/*
 * Collects a username, email and password, checks them on the device, then posts a registration
 * request. When the server answers SUCCESS with a uid, it immediately logs in with the same
 * credentials. onClick runs its checks in a fixed order (all fields filled, email format, password
 * rule, matching confirmation, connectivity) and shows a message only for the first check that
 * fails. registrationRequest and loginRequest each build a JSON body on top of
 * createDefaultApiRequest and enqueue a Retrofit call, and loginRequest is reached only from the
 * registration callback. A successful login sets the after-registration preference and opens
 * MenuActivity with the raw login response.
 */
package com.caldatra.eprodigyfunding;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.caldatra.eprodigyfunding.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.others.BaseActivity;
import com.caldatra.eprodigyfunding.others.CheckInternetClass;
import com.caldatra.eprodigyfunding.others.HideKeyboardHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, and only the registration button is registered with it.
 */
public class RegistrationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These input fields are bound in onCreate and read again on every button press, so onClick
     * relies on onCreate having run first.
     */
    private TextInputEditText edtxUsername, edtxEmail, edtxPassword, edtxConPassword;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar appToolbar = findViewById(R.id.toolbarReg);
        // The listener passed here starts StartTipsActivity, which is the same target that
        // onBackPressed uses.
        initToolbar(appToolbar, v -> startActivity(new Intent(RegistrationActivity.this, StartTipsActivity.class)), true);

        edtxUsername = findViewById(R.id.editTextUsername);
        edtxEmail = findViewById(R.id.editTextEmail);
        edtxPassword = findViewById(R.id.editTextPassword);
        edtxConPassword = findViewById(R.id.editTextConPassword);
        Button btnRegistration = findViewById(R.id.btnRegistration);
        
        btnRegistration.setOnClickListener(this);

    }

    @Override
    public void onClick (View v) {
        int vId = v.getId();
        // Only the registration button is handled here; a click from any other view id does
        // nothing.
        if (vId == R.id.btnRegistration) {
            // Emptiness is tested on the raw text, so a field holding only spaces counts as filled
            // and goes on to the format checks.
            if (!edtxUsername.getText().toString().isEmpty() && !edtxEmail.getText().toString().isEmpty() &&
                    !edtxPassword.getText().toString().isEmpty() && !edtxConPassword.getText().toString().isEmpty()) {
                if (isEmailValid(edtxEmail.getText().toString())) {
                    if (isPasswordValid(edtxPassword.getText().toString())) { // (8-16 symbols, upper case, lower case, digits, special symbol)
                        // The confirmation is compared only after the password passes its rule, so
                        // a mismatch is reported only for an otherwise valid password.
                        if (edtxPassword.getText().toString().equals(edtxConPassword.getText().toString())) {
                            // Connectivity is checked last, so a user who is offline still sees
                            // field errors first.
                            if (CheckInternetClass.checkConnection(RegistrationActivity.this)) {
                                HideKeyboardHelper.hideKeyboard(RegistrationActivity.this);
                                edtxUsername.clearFocus();
                                edtxEmail.clearFocus();
                                edtxPassword.clearFocus();
                                edtxConPassword.clearFocus();
                                // The arguments are passed as username, password, email to match
                                // the method's parameters, not the order of the fields on the
                                // form.
                                registrationRequest(
                                        edtxUsername.getText().toString(),
                                        edtxPassword.getText().toString(),
                                        edtxEmail.getText().toString());
                            } else {
                                showToastShort(RegistrationActivity.this, getResources().getString(R.string.check_internet));
                            }
                        } else {
                            showToastShort(RegistrationActivity.this, "The entered passwords do not match.");
                        }
                    } else {
                        showErrorToastOrDialog(RegistrationActivity.this, "Password must be 8-16 characters, and include at least one lowercase letter, one uppercase letter, a number, and one special character.");
                    }
                } else {
                    showToastShort(RegistrationActivity.this, "Email not valid.");
                }
            } else {
                showToastShort(RegistrationActivity.this, getResources().getString(R.string.all_fields_required));
            }
        }
    }

    /**
     * Posts the registration. The showLoading call here is matched by hideLoading on every branch
     * of the callback, including onFailure, before any message appears or the follow-up login
     * starts.
     */
    private void registrationRequest (String username, String password, String email) {
        showLoading();
        JsonObject request = createDefaultApiRequest();
        request.addProperty("username", username);
        request.addProperty("password", password);
        request.addProperty("email", email);
        // type, os and versionCode are fixed values sent along with the user's input. loginRequest
        // repeats the same three, so a change to one should be made in both places.
        request.addProperty("type", "caldaTra");
        request.addProperty("os", "Android");
        request.addProperty("versionCode", String.valueOf(1000032));

        // Only registration and login pass the default header map, and each getApiClient call
        // builds a fresh client.
        Call<JsonObject> call = RestServiceApiHelper.getApiClient().registration(getDefaultApiHeaders(), request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse (@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    if (body != null) {
                        String status;
                        // A missing or non-string status becomes the empty string, which falls to
                        // the default branch and shows the generic error.
                        try {
                            status = body.get("status").getAsString();
                        } catch (Exception e) {
                            status = "";
                            e.printStackTrace();
                        }
                        // Loading is hidden before the switch, so on SUCCESS loginRequest shows it
                        // again for the second call.
                        hideLoading();
                        switch (status) {
                            case "SUCCESS":
                                try {
                                    // A SUCCESS response without a uid is treated as a failure.
                                    // The uid is only checked against Java null and its value is
                                    // never used.
                                    if (body.get("uid") != null) {
                                        try {
                                            // loginRequest only enqueues a call, so this try
                                            // catches errors raised while building the request,
                                            // not errors in the login response.
                                            loginRequest(username, password);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showToastShort(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later));
                                        }
                                    } else {
                                        showToastShort(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToastShort(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later));
                                }
                                break;
                            case "ERROR":
                                // An ERROR body goes to parseError1, which shows the joined
                                // messages list or a generic toast.
                                ParseErrorHelper.parseError1(RegistrationActivity.this, body);
                                break;
                            default:
                                showToastShort(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later));
                                break;
                        }
                    } else {
                        hideLoading();
                        showToastShort(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later));
                    }
                } else {
                    hideLoading();
                    // A non-2xx response goes to parseError2, which reads the error body and shows
                    // an update dialog when that body contains a link.
                    ParseErrorHelper.parseError2(RegistrationActivity.this, response);
                }
            }

            @Override
            public void onFailure (@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                t.printStackTrace();
                hideLoading();
                showToastShort(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later));
            }
        });
    }

    /**
     * Sends the same credentials to the login endpoint. There is no email field, but the type, os
     * and versionCode values are the same as in registration.
     */
    private void loginRequest (String username, String password) {
        showLoading();
        JsonObject request = createDefaultApiRequest();
        request.addProperty("username", username);
        request.addProperty("password", password);
        request.addProperty("type", "caldaTra");
        request.addProperty("os", "Android");
        request.addProperty("versionCode", String.valueOf(1000032));

        Call<JsonObject> call = RestServiceApiHelper.getApiClient().login(getDefaultApiHeaders(), request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse (@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    if (body != null) {
                        String status;
                        try {
                            status = body.get("status").getAsString();
                        } catch (Exception e) {
                            status = "";
                            e.printStackTrace();
                        }
                        switch (status) {
                            case "SUCCESS":
                                try {
                                    // The after-registration flag is stored before MenuActivity
                                    // starts, and the whole login response is passed as a string
                                    // extra under userDataJson.
                                    sharedPreferencesHelper.setIsAfterRegistration(true);
                                    Intent intent = new Intent(RegistrationActivity.this, MenuActivity.class);
                                    intent.putExtra("userDataJson", body.toString());
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToastShort(RegistrationActivity.this, getResources().getString(R.string.error_try_later));
                                }
                                break;
                            case "ERROR":
                                ParseErrorHelper.parseError1(RegistrationActivity.this, body);
                                break;
                            default:
                                showToastShort(RegistrationActivity.this, getResources().getString(R.string.error_try_later));
                                break;
                        }
                        // Unlike the registration callback, loading is hidden after the switch
                        // here, so the indicator stays up while MenuActivity is being started.
                        hideLoading();
                    } else {
                        hideLoading();
                        showToastShort(RegistrationActivity.this, getResources().getString(R.string.error_try_later));
                    }
                } else {
                    hideLoading();
                    ParseErrorHelper.parseError2(RegistrationActivity.this, response);
                }
            }

            @Override
            public void onFailure (@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                t.printStackTrace();
                hideLoading();
                showToastShort(RegistrationActivity.this, getResources().getString(R.string.error_try_later));
            }
        });
    }

    private boolean isEmailValid (CharSequence email) {
        // Uses the platform's EMAIL_ADDRESS pattern. matches() requires the whole string to fit,
        // so leading or trailing spaces make the check fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // password pattern
    private boolean isPasswordValid (String password) {
        // Lookaheads require at least one lowercase letter, one uppercase letter, one digit and
        // one of $@!%*?&. The body then allows only letters, digits, those symbols and ~, for 8 to
        // 16 characters in total. For example, "Abcdef1!" (8 characters) matches, but "Abcdef1~"
        // does not, because ~ is allowed yet does not count as the required symbol. Any
        // 17-character string fails on length.
        String passwordPattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[$@$!%*?&])[A-Za-z\\d$@$!%*?&~]{8,16}";
        // The pattern is compiled on every call, which happens at most once per button press.
        Pattern pattern = Pattern.compile(passwordPattern);
        return pattern.matcher(password).matches();
    }

    @Override
    public void onBackPressed () {
        // super is not called, so the back key starts StartTipsActivity instead of performing the
        // default back action.
        startActivity(new Intent(RegistrationActivity.this, StartTipsActivity.class));
    }
}
