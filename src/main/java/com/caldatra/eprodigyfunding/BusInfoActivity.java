/*
 * Provides a form for entering and saving business details. `onCreate` binds the views and, when
 * business info was saved before and an app id is stored, loads it from the server. It then either
 * locks the form or attaches focus and text listeners that check each field when it loses focus.
 * Save runs every check, confirms connectivity, and posts the form to a fill or an update endpoint
 * chosen by the stored flag. A save that returns a usable `app_id` stores it, sets the flag to
 * "1", raises the static `needUpdateUserUIAfterBusInfo` and sets `RESULT_OK`. `onStart` clears
 * that static flag again.
 */
package com.caldatra.eprodigyfunding;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.others.BaseActivity;
import com.caldatra.eprodigyfunding.others.CheckInternetClass;
import com.caldatra.eprodigyfunding.others.HideKeyboardHelper;
import com.caldatra.eprodigyfunding.others.Html2Text;
import com.caldatra.eprodigyfunding.others.view.NoDefaultSpinner;
import com.caldatra.eprodigyfunding.others.view.TextField;
import com.caldatra.eprodigyfunding.others.view.ColorUtil;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusInfoActivity extends BaseActivity implements TextField.OnFocusChangeListener {
    /**
     * Static, so it outlives this instance and other code can read it after the screen closes; it
     * becomes true only after a save returns a usable `app_id`, and `onStart` resets it to false.
     */
    public static boolean needUpdateUserUIAfterBusInfo = false;

    // Bound by BusInfoActivity$$ViewBinder
    TextField mBusinessName;
    /**
     * These fields are package-private because the generated binder in the same package assigns
     * them directly and nulls them in unbind.
     */
    TextField mZipCode;
    TextField mFederalTaxId;
    TextField mDba;
    TextField mCity;
    TextField mBusinessAddress;
    /**
     * A selected position of -1 means no state is chosen, and both the save check and
     * `validateAllFields` treat that as a missing value.
     */
    NoDefaultSpinner mState;
    /**
     * Line under the state spinner, painted red on a failed check and accent colour otherwise.
     */
    View mStateUnderLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_info);
        // Must follow `setContentView`, because the binder looks the views up in the inflated
        // layout; every field used below is null until this runs.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbarBusInfo);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Fails fast with `NullPointerException` if the theme supplies no action bar, before the
        // calls that configure it.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());

        setTitle("");

        final Button btnSave = findViewById(R.id.btnSaveBusInfo);
        // The save handler calls `validateAllFields` first so that each field's error state is
        // current; the `hasError` checks below read those results, so the two steps can't be
        // swapped.
        btnSave.setOnClickListener(view -> {
            validateAllFields();

            if (mBusinessName.hasError() || mZipCode.hasError() || mFederalTaxId.hasError()
                || mDba.hasError() || mCity.hasError() || mBusinessAddress.hasError() || mState.getSelectedItemPosition() == -1) {
                showAllFieldsRequiredError();
                return;
            }

            if(CheckInternetClass.checkConnection(BusInfoActivity.this)) {
                HideKeyboardHelper.hideKeyboard(BusInfoActivity.this);
                saveBusinessInfo();
            }
            else {
                Toast.makeText(this,getResources().getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
            }
        });

        //Load existing business info only if it has been filled in before
        if(sharedPreferencesHelper.getBusinessInformation().equals("1") && !sharedPreferencesHelper.getAppId().equals("") && !sharedPreferencesHelper.getAppId().equals("0")) {
            if(CheckInternetClass.checkConnection(BusInfoActivity.this)) {
                getBusinessInfo();
            } else {
                Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        }

        // In read-only mode every input and the save button are disabled and no listeners are
        // attached, so no focus validation ever runs.
        if(!sharedPreferencesHelper.getIsEditable()) {
            mBusinessName.setEnabled(false);
            mZipCode.setEnabled(false);
            mFederalTaxId.setEnabled(false);
            mDba.setEnabled(false);
            mCity.setEnabled(false);
            mBusinessAddress.setEnabled(false);
            mState.setEnabled(false);
            btnSave.setEnabled(false);
            btnSave.setBackgroundResource(R.drawable.bg_round_gray);
        } else {
            initViewsListeners();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clears the flag each time the screen becomes visible, so it reflects only a save made
        // during this visit.
        needUpdateUserUIAfterBusInfo = false;
    }

    /**
     * Posts `uid` and `app_id` to the server and copies the returned `business_info` values into
     * the form. A failed request, an HTTP error, a missing body, a non-OK status or any parsing
     * exception ends in the same `error_load` toast.
     */
    private void getBusinessInfo(){
        JsonObject object = createDefaultApiRequest();
        object.addProperty("uid",sharedPreferencesHelper.getUserId());
        object.addProperty("app_id",sharedPreferencesHelper.getAppId());

        Call<JsonObject> call = RestServiceApiHelper.getApiClient().getBusinessInfo(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    if(jsonObject != null){
                        // Starts as "" so that a missing or non-string status falls to the error
                        // toast instead of propagating the exception.
                        String status = "";
                        try {
                            status = jsonObject.get("status").getAsString();
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        if(status.equals("OK")) {
                            try {
                                // `get` returns null only when the key is absent; a JSON null
                                // value passes this check, makes `getAsJsonObject` throw, and is
                                // caught by the outer catch.
                                if (jsonObject.get("business_info") != null) {
                                    JsonObject infoObj = jsonObject.get("business_info").getAsJsonObject();
                                    mBusinessName.setText(infoObj.get("business_name").getAsString());
                                    mDba.setText(infoObj.get("corporate_name").getAsString());
                                    mBusinessAddress.setText(infoObj.get("business_address").getAsString());
                                    mZipCode.setText(infoObj.get("business_zip").getAsString());
                                    mCity.setText(infoObj.get("business_city").getAsString());
                                    mFederalTaxId.setText(infoObj.get("federal_tax_id").getAsString());
                                    try {
                                        String[] states = getResources().getStringArray(R.array.state_codes);
                                        // The server's state code is turned into a spinner
                                        // position by its index in `state_codes`. For example, a
                                        // code stored third in that array selects position 2, so
                                        // the spinner entries must be in the same order as
                                        // `state_codes`.
                                        int pos = Arrays.asList(states).indexOf(infoObj.get("business_state").getAsString());
                                        mState.setSelection(pos);
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                        // When the state can't be read, the prompt is shown
                                        // instead of a selection.
                                        mState.setPromptId(R.string.select_state);
                                    }
                                } else {
                                    Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    response.errorBody();
                    Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveBusinessInfo() {
        // Non-cancelable so the user can't act while the save is in flight; every response and
        // failure branch below dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(BusInfoActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        JsonObject mJsonRequest = createDefaultApiRequest();
        mJsonRequest.addProperty("app_id", sharedPreferencesHelper.getAppId());
        mJsonRequest.addProperty("uid", sharedPreferencesHelper.getUserId());
        // Free-text fields go through `Html2Text`. The zip code and tax id are sent as typed,
        // since their checks allow digits only.
        mJsonRequest.addProperty("business_name", Html2Text.html2text(mBusinessName.getText()));
        mJsonRequest.addProperty("corporate_name", Html2Text.html2text(mDba.getText()));
        mJsonRequest.addProperty("business_address", Html2Text.html2text(mBusinessAddress.getText()));
        mJsonRequest.addProperty("business_zip", mZipCode.getText());
        mJsonRequest.addProperty("business_city", Html2Text.html2text(mCity.getText()));
        mJsonRequest.addProperty("federal_tax_id", mFederalTaxId.getText());

        try {
            String[] states = getResources().getStringArray(R.array.state_codes);
            // Maps the spinner position back to a state code by index in `state_codes`, the
            // reverse of the lookup in `getBusinessInfo`. The save handler refuses position -1
            // before this runs.
            mJsonRequest.addProperty("business_state", states[mState.getSelectedItemPosition()]);
        } catch(Exception e) {
            e.printStackTrace();
        }
        Call<JsonObject> call = null;
        // Flag "0" means no business info has been saved yet, so the fill endpoint is used; flag
        // "1" uses the update endpoint.
        if (sharedPreferencesHelper.getBusinessInformation().equals("0")) {
            call = RestServiceApiHelper.getApiClient().fillBusinessInfo(mJsonRequest);
        } else if (sharedPreferencesHelper.getBusinessInformation().equals("1")){
            call = RestServiceApiHelper.getApiClient().updateBusinessInfo(mJsonRequest);
        }

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(response.isSuccessful()) {
                    JsonObject responeObject = response.body();
                    if (responeObject != null) {
                        String status = "";
                        try {
                            status = responeObject.get("status").getAsString();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        // A status that could not be read stays "" and reaches the default branch.
                        switch(status) {
                            case "OK":
                                try {
                                    if (responeObject.get("app_id") != null) {
                                        String appId = responeObject.get("app_id").getAsString();
                                        // An `app_id` is accepted only when non-empty and not "0".
                                        // It is then stored, the flag becomes "1" so later saves
                                        // use the update endpoint, and the result intent is set.
                                        // The activity stays open, so the result reaches the
                                        // caller when the user leaves.
                                        if (appId != null && !appId.equals("") && !appId.equals("0")) {
                                            sharedPreferencesHelper.setAppId(appId);
                                            needUpdateUserUIAfterBusInfo = true;
                                            sharedPreferencesHelper.setBusinessInformation("1");
                                            Intent intent = new Intent();
                                            intent.putExtra("needUpdateUserUIAfterBusInfo", true);
                                            setResult(RESULT_OK, intent);
                                            Toast.makeText(BusInfoActivity.this, "Data added successfully.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case "ERROR":
                                // An "ERROR" status passes the whole response body to
                                // `ParseErrorHelper.parseError1`.
                                ParseErrorHelper.parseError1(BusInfoActivity.this,responeObject);
                                break;
                            default:
                                Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                break;
                        }
                        // Dismissed after the switch, so each status branch closes the dialog.
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx responses are handed to `ParseErrorHelper.parseError2` together with
                    // the raw response.
                    ParseErrorHelper.parseError2(BusInfoActivity.this,response);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(BusInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Plain text fields share this activity as their focus listener. The zip code and tax id
     * fields get their own focus listeners plus watchers that cap their length.
     */
    private void initViewsListeners() {
        mBusinessName.setOnFocusChangeListener(this);
        mZipCode.setOnFocusChangeListener(getZipCodeOnFocusChangeListener());
        mFederalTaxId.setOnFocusChangeListener(getTaxIdOnFocusChangeListener());
        mDba.setOnFocusChangeListener(this);
        mCity.setOnFocusChangeListener(this);
        mBusinessAddress.setOnFocusChangeListener(this);
        mZipCode.addTextChangedListener(getZipCodeTextWatcher());
        mFederalTaxId.addTextChangedListener(getTaxIdTextWatcher());
        // `mutate` gives this spinner its own copy of the background drawable, so the tint doesn't
        // spread to other views sharing that drawable.
        mState.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        mState.setPromptId(R.string.select_state);
        mState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing any state clears the red styling left by a failed check.
                ColorUtil.setSpinnerPrimaryColor(BusInfoActivity.this, mState);
                mStateUnderLine.setBackgroundResource(R.color.colorAccent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /*############################ BEGIN CREATING FIELDS VALIDATION ############################*/
    private void validateAllFields() {
        // Every field is checked without stopping at the first failure, so all invalid fields are
        // marked in one pass.
        validateTextField(mBusinessName);

        validateZipCodeField(mZipCode);

        validateTaxIdField(mFederalTaxId);

        validateTextField(mDba);

        validateTextField(mCity);

        validateTextField(mBusinessAddress);

        // The underline is recoloured only while visible; the spinner itself is always recoloured.
        if (mState.getSelectedItemPosition() == -1) {
            ColorUtil.setSpinnerRedColor(mState);
            if(mStateUnderLine.getVisibility() == View.VISIBLE) {
                mStateUnderLine.setBackgroundColor(Color.RED);
            }
        }
        else {
            ColorUtil.setSpinnerPrimaryColor(this, mState);
            if(mStateUnderLine.getVisibility() == View.VISIBLE) {
                mStateUnderLine.setBackgroundResource(R.color.colorAccent);
            }
        }

    }

    private void validateZipCodeField(TextField field) {
        // `matches` tests the whole input, so only exactly five digits pass: "12345" is valid,
        // while "1234", "123456" and "12a45" show `error_short_zip`.
        Pattern p = Pattern.compile("[0-9]{5,5}$");
        Matcher m = p.matcher(field.getText());
        boolean isError = !m.matches();
        showZipCodeError(isError);
    }

    private void validateTaxIdField(TextField field) {
        // Same rule with nine digits: "123456789" passes, while "12345678" shows
        // `error_short_tax_id`.
        Pattern p = Pattern.compile("[0-9]{9,9}$");
        Matcher m = p.matcher(field.getText());
        boolean isError = !m.matches();
        showTaxIdError(isError);
    }

    private void showZipCodeError(boolean isError) {
        if (isError) {
            mZipCode.setError(true, getString(R.string.error_short_zip));
        } else {
            mZipCode.setError(false);
        }
    }

    private void showTaxIdError(boolean isError) {
        if (isError) {
            mFederalTaxId.setError(true, getString(R.string.error_short_tax_id));
        } else {
            mFederalTaxId.setError(false);
        }
    }


    /**
     * Delegates to the base activity's helper for showing the message.
     */
    private void showError(String error){
        showErrorToastOrDialog(this, error);
    }

    private void showAllFieldsRequiredError() {
        showError(getString(R.string.all_fields_required));
    }

    /**
     * Truncates input longer than five characters, so pasting "1234567" leaves "12345". The delete
     * runs this watcher again, and that second pass stops because the length is now 5.
     */
    private TextWatcher mZipCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 5) {
                s.delete(5, s.length());
            }
        }
    };

    /**
     * Runs the zip code check only when the field loses focus, not while typing.
     */
    private TextField.OnFocusChangeListener mZipCodeOnFocusChangeListener = (field, hasFocus) -> {
        if (field != null) {
            if (!hasFocus) {
                validateZipCodeField(field);
            }
        }
    };

    private TextField.OnFocusChangeListener getZipCodeOnFocusChangeListener() {
        return mZipCodeOnFocusChangeListener;
    }

    private TextWatcher getZipCodeTextWatcher() {
        return mZipCodeTextWatcher;
    }

    /**
     * Same truncation as the zip watcher but capped at nine characters, so "1234567890" becomes
     * "123456789".
     */
    private TextWatcher mTaxIdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 9) {
                s.delete(9, s.length());
            }
        }
    };

    /**
     * Runs the tax id check when the field loses focus.
     */
    private TextField.OnFocusChangeListener mTaxIdOnFocusChangeListener = (field, hasFocus) -> {
        if (field != null) {
            if (!hasFocus) {
                validateTaxIdField(field);
            }
        }
    };

    private TextField.OnFocusChangeListener getTaxIdOnFocusChangeListener() {
        return mTaxIdOnFocusChangeListener;
    }

    private TextWatcher getTaxIdTextWatcher() {
        return mTaxIdTextWatcher;
    }

    @Override
    public void onFocusChange(TextField field, boolean hasFocus) {
        if (field != null) {
            if (!hasFocus) {
                validateTextField(field);
            }
        }
    }
}
