/*
 * Signs up a new user and then logs them in with the same credentials. onClick checks the form,
 * then registrationRequest posts it; a SUCCESS carrying a "uid" calls loginRequest, and a SUCCESS
 * login opens MenuActivity with the login reply as a JSON string. Both requests share one
 * non-cancelable progress dialog, so the screen stays blocked from sending until a reply or
 * failure dismisses it. Server errors go to ParseErrorHelper. Back and the toolbar arrow both open
 * StartTipsActivity.
 */
package com.caldatra.eprodigyfunding.newLogic2019;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.newLogic2019.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.newLogic2019.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.newLogic2019.others.CheckInternetClass;
import com.caldatra.eprodigyfunding.newLogic2019.others.ConstantsClass;
import com.caldatra.eprodigyfunding.newLogic2019.others.HideKeyboardHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by both requests: registrationRequest dismisses it before calling loginRequest, which
     * shows it again while logging in.
     */
    private ProgressDialog progressDialog;
    private TextInputEditText edtxUsername, edtxEmail, edtxPassword, edtxConPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar myToolbar = findViewById(R.id.toolbarReg);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow starts StartTipsActivity instead of finishing this screen, so this activity
        // stays in the back stack below it.
        myToolbar.setNavigationOnClickListener(v -> {
            Intent intent = new Intent(RegistrationActivity.this, StartTipsActivity.class);
            startActivity(intent);
        });
        Drawable upArrow = myToolbar.getNavigationIcon();
        // Tints the arrow with the app's primary color; SRC_ATOP keeps the icon's shape and
        // replaces its color.
        upArrow.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);

        setTitle("");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it and send a second request while one is in
        // flight.
        progressDialog.setCancelable(false);

        edtxUsername = findViewById(R.id.editTextUsername);
        edtxEmail = findViewById(R.id.editTextEmail);
        edtxPassword = findViewById(R.id.editTextPassword);
        edtxConPassword = findViewById(R.id.editTextConPassword);

        Button btnRegistration = findViewById(R.id.btnRegistration);
        btnRegistration.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this activity; it opens StartTipsActivity
        // on top of it, matching the toolbar arrow.
        Intent intent = new Intent(RegistrationActivity.this, StartTipsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btnRegistration){

            // The checks run in order (all filled, email format, password rule, passwords match,
            // connection), and only the first failure is shown. Text is not trimmed, so a field
            // holding only spaces counts as filled.
            if(!edtxUsername.getText().toString().isEmpty() && !edtxEmail.getText().toString().isEmpty() && !edtxPassword.getText().toString().isEmpty() && !edtxConPassword.getText().toString().isEmpty()){

                if(isEmailValid(edtxEmail.getText().toString())){

                    if(isPasswordValid(edtxPassword.getText().toString())){

                        if(edtxPassword.getText().toString().equals(edtxConPassword.getText().toString())){

                            // Connectivity is checked last, so validation messages appear even
                            // when offline.
                            if(CheckInternetClass.checkConnection(this)){
                                // The keyboard is hidden before the request so the progress dialog
                                // and any later messages are not covered by it.
                                HideKeyboardHelper.hideKeyboard(this);
                                registrationRequest(edtxUsername.getText().toString(),edtxPassword.getText().toString(),edtxEmail.getText().toString());
                            }else{
                                Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                            }

                        }
                        else{
                            Toast.makeText(RegistrationActivity.this,"The entered passwords do not match.", Toast.LENGTH_LONG).show();
                        }

                    }
                    else{
                        // This message goes through ParseErrorHelper rather than a plain Toast,
                        // unlike the other validation failures here.
                        ParseErrorHelper.showErrorToastOrDialog(RegistrationActivity.this, "Password must be 8-16 characters, and include at least one lowercase letter, " +
                                "one uppercase letter, a number, and one special character.");
                    }

                }
                else{
                    Toast.makeText(RegistrationActivity.this,"Email not valid.", Toast.LENGTH_LONG).show();
                }

            }else{
                Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.all_fields_required), Toast.LENGTH_LONG).show();
            }
        }
    }

    //region API Request
    private void registrationRequest(String username, String password, String email){
        // Shown before the request is built; each response path below dismisses it.
        progressDialog.show();

        JsonObject registrationRequest = new JsonObject();

        registrationRequest.addProperty("token", ConstantsClass.prodToken);
        registrationRequest.addProperty("company", ConstantsClass.prodCompany);
        registrationRequest.addProperty("type", "caldaTra");
        registrationRequest.addProperty("os", "Android");
        // Registration and login send the same fixed type, os and versionCode values, so a change
        // to one should usually be made in both.
        registrationRequest.addProperty("versionCode", String.valueOf(1000029));
        registrationRequest.addProperty("username", username);
        registrationRequest.addProperty("password", password);
        registrationRequest.addProperty("email", email);

        RestServiceApiHelper.getApiClient().registration(registrationRequest).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(response.isSuccessful()){
                    JsonObject jsonObject = response.body();

                    if(jsonObject!=null){

                        String status = "";
                        try{
                            status = jsonObject.get("status").getAsString();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Dismissed before the switch so every parsed-body branch closes it once;
                        // on SUCCESS loginRequest shows it again straight after.
                        progressDialog.dismiss();

                        switch (status) {
                            case "SUCCESS":

                                try{

                                    // Only the presence of "uid" is checked; its value is not
                                    // used, and login relies on the username and password entered
                                    // instead.
                                    if(jsonObject.get("uid")!=null){

                                        try{
                                            //after registration log the new user in
                                            loginRequest(username,password);

                                        }catch (Exception e){
                                            e.printStackTrace();
                                            Toast.makeText(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                    else{
                                        Toast.makeText(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case "ERROR":

                                // An HTTP-success reply with status ERROR carries its reasons in
                                // the body and goes to parseError1; non-2xx replies go to
                                // parseError2 below.
                                ParseErrorHelper.parseError1(RegistrationActivity.this,jsonObject);

                                break;

                            default:

                                Toast.makeText(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();

                                break;

                        }

                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // A non-2xx reply is handled by parseError2 with the whole Response, which
                    // gives it access to the error body.
                    ParseErrorHelper.parseError2(RegistrationActivity.this,response);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(RegistrationActivity.this, "Registration " + getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called only after a successful registration, with the credentials the user just typed. Its
     * error Toasts omit the "Registration " prefix used above, so login failures read differently.
     */
    private void loginRequest(String username, String password){
        progressDialog.show();

        JsonObject loginRequest = new JsonObject();

        loginRequest.addProperty("token", ConstantsClass.prodToken);
        loginRequest.addProperty("company", ConstantsClass.prodCompany);
        loginRequest.addProperty("type", "caldaTra");
        loginRequest.addProperty("os", "Android");
        loginRequest.addProperty("versionCode", String.valueOf(1000029));
        loginRequest.addProperty("username", username);
        loginRequest.addProperty("password", password);

        RestServiceApiHelper.getApiClient().login(loginRequest).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(response.isSuccessful()){
                    JsonObject jsonObject = response.body();

                    if(jsonObject!=null){

                        String status = "";
                        try{
                            status = jsonObject.get("status").getAsString();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        switch (status) {
                            case "SUCCESS":

                                try{
                                        // Set before MenuActivity starts so the menu can tell a
                                        // fresh sign-up from a normal login; it is a static field
                                        // and stays set after this screen.
                                        ConstantsClass.isAfterRegistration = true;
                                        Intent in = new Intent(RegistrationActivity.this, MenuActivity.class);
                                        // The whole login reply goes through as a JSON string
                                        // under "userDataJson" for the menu to parse, not as
                                        // separate fields.
                                        in.putExtra("userDataJson", jsonObject.toString());
                                        startActivity(in);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case "ERROR":

                                ParseErrorHelper.parseError1(RegistrationActivity.this,jsonObject);

                                break;

                            default:

                                Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();

                                break;

                        }

                        // Unlike registration, the dialog is dismissed after the switch, so on
                        // SUCCESS MenuActivity is started before the dialog closes.
                        progressDialog.dismiss();

                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                    }

                }else {
                    ParseErrorHelper.parseError2(RegistrationActivity.this,response);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isPasswordValid(String password){
        //validation: Between 8-16 characters, must contain at least one lowercase letter,
        // one capital letter, one digit and one special character ($@!%*?&)
        return Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[$@$!%*?&])[A-Za-z\\d$@$!%*?&~]{8,16}").matcher(password).matches();
    }
    //endregion
}
