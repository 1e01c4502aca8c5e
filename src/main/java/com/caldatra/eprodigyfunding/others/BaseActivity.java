package com.caldatra.eprodigyfunding.others;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.others.view.TextField;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every screen: the stored session state, the toolbar, the loading dialog, toasts and
 * error dialogs, the empty-field check of the information screens, and the API settings with
 * the fields every request starts from.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The API settings, in one place. The system properties api.url, api.token and api.company
     * replace them at run time; the defaults point at the local stub backend (stubs/backend.js).
     */
    private static final String API_URL = "http://127.0.0.1:8787/";
    private static final String API_TOKEN = "local-token";
    private static final String API_COMPANY = "local-company";

    /**
     * Messages longer than this are shown in a dialog, shorter ones in a toast.
     */
    private static final int MAX_TOAST_MESSAGE_LENGTH = 60;

    protected SharedPreferencesHelper sharedPreferencesHelper;
    protected Gson gson;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesHelper = new SharedPreferencesHelper(this);
        gson = new Gson();
    }

    /**
     * A listener adds the up arrow that runs it; tintUpArrow colours that arrow with colorPrimary.
     */
    protected void initToolbar(Toolbar toolbar, View.OnClickListener onUpClickListener, boolean tintUpArrow) {
        setSupportActionBar(toolbar);
        if (onUpClickListener != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(onUpClickListener);
            if (tintUpArrow && toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setColorFilter(
                        ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            }
        }
        setTitle("");
    }

    protected void showLoading() {
        showLoadingWithMessage("Loading...");
    }

    protected void showLoadingWithMessage(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void validateTextField(TextField field) {
        // Only an empty field is an error. A field of spaces passes.
        boolean isError = field.getText().length() < 1;
        showEmptyFieldError(field, isError);
    }

    protected void showEmptyFieldError(TextField field, boolean isError) {
        if (isError) {
            field.setError(true, getString(R.string.error_empy_field));
        } else {
            field.setError(false);
        }
    }

    protected Map<String, String> getDefaultApiHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    public static void showToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToastOrDialog(Context context, String message) {
        if (message.length() > MAX_TOAST_MESSAGE_LENGTH) {
            showErrorAlertDialog(context, message);
        } else {
            showToastShort(context, message);
        }
    }

    public static void showErrorAlertDialog(Context context, String message) {
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", (dialog, which) -> dialog.cancel())
                .create()
                .show();
    }

    /**
     * The fields every API request starts from: token and company.
     */
    public static JsonObject createDefaultApiRequest() {
        JsonObject request = new JsonObject();
        request.addProperty("token", System.getProperty("api.token", API_TOKEN));
        request.addProperty("company", System.getProperty("api.company", API_COMPANY));
        return request;
    }

    /**
     * The API base URL, ending in "/".
     */
    public static String getApiProdUrl() {
        return System.getProperty("api.url", API_URL);
    }
}
