/*
 * Collects a business owner's personal details (name, address, city, state, zip, phone, social
 * security number, date of birth) and sends them to the backend through Retrofit. onCreate finds
 * the views, may start getOwnerInfo to pre-fill the form, and either locks every input or attaches
 * the listeners and text watchers that format and check input as it is typed. The save button runs
 * validateAllFields, reads each field's error state and calls saveOwnerInfo only when nothing is
 * flagged. A shared-preferences flag ("0" or "1") decides whether the form is loaded and whether
 * saving creates or updates the record, and a successful save sets that flag to "1".
 */
package com.caldatra.eprodigyfunding;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldatra.eprodigyfunding.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.others.BaseActivity;
import com.caldatra.eprodigyfunding.others.CheckInternetClass;
import com.caldatra.eprodigyfunding.others.HideKeyboardHelper;
import com.caldatra.eprodigyfunding.others.Html2Text;
import com.caldatra.eprodigyfunding.others.view.ColorUtil;
import com.caldatra.eprodigyfunding.others.view.TextField;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OwnerInfoActivity extends BaseActivity implements TextField.OnFocusChangeListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Form inputs, assigned in onCreate and read by the validators, the request builder and the
     * fetch callback; mEmail is shown from preferences but locked and not validated.
     */
    private TextField mOwner1FullName, mHomeAddress, mZipCode, mOwnerPhone, mCity, mSocialSecurity,
            mDateOfBirth, mEmail;
    /**
     * State picker; its position indexes the state_codes array both when sending and when loading,
     * so the spinner's entries must stay in the same order as that array.
     */
    private Spinner mState;
    private View mStateUnderLine;

    /**
     * Caps the zip code at five characters by trimming anything past index 5, so pasting
     * "123456789" leaves "12345".
     */
    private TextWatcher mZipCodeTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 5) {
                s.delete(5, s.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Formats the phone as ddd-ddd-dddd while typing; prevLength, set in beforeTextChanged, tells
     * a deletion apart from an insertion.
     */
    private TextWatcher mPhoneTextWatcher = new TextWatcher() {

        int prevLength = 0;

        @Override
        public void afterTextChanged(Editable s) {

            // On backspace over an auto-inserted dash (e.g. "555-" becomes "555"), one more digit
            // is removed so the result is "55"; otherwise the reformatting below would put the
            // dash straight back and the user could not delete past it.
            if (s.length() == 3 && s.length() < prevLength)
                s.delete(2, s.length());

            if (s.length() == 7 && s.length() < prevLength)
                s.delete(6, s.length());


            // Dashes are stripped and re-inserted after the 3rd and 6th digits: "5551234" becomes
            // "555-1234", then "555-123-4". Typing the third digit already adds the trailing dash
            // ("555" becomes "555-").
            String str = s.toString().replaceAll("[-]", "");
            StringBuilder sb = new StringBuilder();
            sb.setLength(0);
            sb.append(str);

            if (sb.length() >= 3) {
                sb.insert(3, "-");
            }

            if (sb.length() >= 7) {
                sb.insert(7, "-");
            }

            // The replace fires this watcher again; on that nested pass the text is already
            // formatted, so the equality check stops the recursion.
            if (!s.toString().equals(sb.toString())) {
                s.replace(0, s.length(), sb);
            }

            // Twelve characters is a full number, "555-123-4567"; any further digit is cut off.
            if (s.length() > 12) {
                s.delete(12, s.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            prevLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Same scheme as the phone watcher, for a social security number shaped ddd-dd-dddd.
     */
    private TextWatcher mSocialSecurityTextWatcher = new TextWatcher() {

        int prevLength = 0;

        @Override
        public void afterTextChanged(Editable s) {

            // Backspace over a dash drops the digit before it too: "123-" becomes "12", and
            // "123-45-" becomes "123-4" once the dash is put back.
            if (s.length() == 3 && s.length() < prevLength)
                s.delete(2, s.length());

            if (s.length() == 6 && s.length() < prevLength)
                s.delete(5, s.length());

            // "123456789" gets a dash at index 3 ("123-456789") and then one at index 6, giving
            // "123-45-6789"; index 6 counts the first inserted dash.
            String str = s.toString().replaceAll("[-]", "");
            StringBuilder sb = new StringBuilder();
            sb.setLength(0);
            sb.append(str);

            if (sb.length() >= 3) {
                sb.insert(3, "-");
            }

            if (sb.length() >= 6) {
                sb.insert(6, "-");
            }

            if (!s.toString().equals(sb.toString())) {
                s.replace(0, s.length(), sb);
            }

            // Eleven characters is a complete number, so any extra digits are dropped.
            if (s.length() > 11) {
                s.delete(11, s.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            prevLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_info);

        Toolbar toolbar = findViewById(R.id.toolbarOwnerInfo);
        initToolbar(toolbar, view -> finish(), false);

        mOwner1FullName = findViewById(R.id.owner_1_full_name);
        mEmail = findViewById(R.id.email_address);
        mHomeAddress = findViewById(R.id.home_address);
        mZipCode = findViewById(R.id.zip_code);
        mOwnerPhone = findViewById(R.id.owner_phone);
        mCity = findViewById(R.id.city);
        mSocialSecurity = findViewById(R.id.social_security);
        mDateOfBirth = findViewById(R.id.date_of_birth);
        mState = findViewById(R.id.state);
        mStateUnderLine = findViewById(R.id.state_underline);

        final Button btnSaveOwnerInfo = findViewById(R.id.btnSaveOwnerInfo);
        // validateAllFields runs first so every field shows its own error state, and the checks
        // below then read those states through hasError.
        btnSaveOwnerInfo.setOnClickListener(view -> {
            validateAllFields();

            if (mOwner1FullName.hasError() || mHomeAddress.hasError() || mZipCode.hasError() ||
                    mOwnerPhone.hasError() || mCity.hasError() || mSocialSecurity.hasError() ||
                    mDateOfBirth.hasError() || mState.getSelectedItemPosition() == -1) {
                showErrorToastOrDialog(OwnerInfoActivity.this, getString(R.string.all_fields_required));
            } else {
                if (CheckInternetClass.checkConnection(this)) {
                    HideKeyboardHelper.hideKeyboard(this);
                    // Save owner info
                    saveOwnerInfo();
                } else {
                    showToastShort(this, getResources().getString(R.string.check_internet));
                }
            }
        });

        mEmail.setText(sharedPreferencesHelper.getUserEmail());
        mEmail.setEnabled(false);

        // Only a stored owner-information flag of "1" means a record exists, and it is fetched
        // only when the app id is neither empty nor "0"; for any other value the form starts
        // blank.
        if (!sharedPreferencesHelper.getOwnerInformation().equals("1")) {
        } else {
            if (!sharedPreferencesHelper.getAppId().isEmpty() &&
                    !sharedPreferencesHelper.getAppId().equals("0")) {
                if (CheckInternetClass.checkConnection(this)) {
                    getOwnerInfo();
                } else {
                    showToastShort(this, getResources().getString(R.string.check_internet));
                }
            }
        }

        // In read-only mode no focus listeners, text watchers or date picker are attached, and the
        // save button is disabled and greyed out.
        if (!sharedPreferencesHelper.getIsEditable()) {
            mOwner1FullName.setEnabled(false);
            mHomeAddress.setEnabled(false);
            mZipCode.setEnabled(false);
            mOwnerPhone.setEnabled(false);
            mCity.setEnabled(false);
            mSocialSecurity.setEnabled(false);
            mDateOfBirth.setEnabled(false);
            mState.setEnabled(false);
            btnSaveOwnerInfo.setEnabled(false);
            btnSaveOwnerInfo.setBackgroundResource(R.drawable.bg_round_gray);

        } else {
            initViewsListener();
        }


    }

    /**
     * Builds the request from the form and sends it, showing a loading indicator that every
     * onResponse branch and onFailure hide again.
     */
    private void saveOwnerInfo() {

        showLoading();
        JsonObject object = createDefaultApiRequest();
        object.addProperty("app_id", sharedPreferencesHelper.getAppId());
        object.addProperty("uid", sharedPreferencesHelper.getUserId());
        // Free-text fields go through Html2Text, while zip, SSN and phone are sent exactly as
        // formatted by their watchers.
        object.addProperty("owner_name", Html2Text.html2text(mOwner1FullName.getText()));
        object.addProperty("owner_address", Html2Text.html2text(mHomeAddress.getText()));
        object.addProperty("owner_city", Html2Text.html2text(mCity.getText()));
        object.addProperty("owner_zip", mZipCode.getText());
        object.addProperty("owner_ssn", mSocialSecurity.getText());
        object.addProperty("owner_phone", mOwnerPhone.getText());

        // The spinner position picks the matching code from state_codes; if that lookup throws,
        // the exception is printed and owner_state is left out of the request.
        try {
            object.addProperty("owner_state",
                    getResources().getStringArray(R.array.state_codes)[mState.getSelectedItemPosition()]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            object.addProperty("owner_dob", mDateOfBirth.getText().replaceAll("/", "\\/"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Flag "0" sends a create call and "1" an update call, so after the first successful save
        // the same screen edits the stored record.
        String userRegistrationStatus = sharedPreferencesHelper.getOwnerInformation();
        Call<JsonObject> call = null;
        if (userRegistrationStatus.equals("0")) {
            // Call when add info
            call = RestServiceApiHelper.getApiClient().fillOwnerInfo(object);
        } else if (userRegistrationStatus.equals("1")) {
            // Call when edit
            call = RestServiceApiHelper.getApiClient().updateOwnerInfo(object);
        }

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject object = response.body();
                    if (object != null) {
                        // A missing or non-string "status" leaves the empty string, which falls to
                        // the default branch and shows the generic retry message.
                        String status = "";
                        try {
                            status = object.get("status").getAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        switch (status) {
                            case "OK":
                                // Marking the owner information as present makes the next save use
                                // the update call; the result extra is returned to the caller once
                                // this activity finishes.
                                sharedPreferencesHelper.setOwnerInformation("1");
                                showToastShort( OwnerInfoActivity.this,
                                        "Data added successfully.");

                                Intent intent = new Intent();
                                intent.putExtra("needUpdateUserUIAfterOwnerInfo", true);
                                setResult(RESULT_OK, intent);

                                break;
                            case "ERROR":
                                // An "ERROR" status hands the whole body to
                                // ParseErrorHelper.parseError1, while an HTTP failure below goes
                                // to parseError2 with the raw response.
                                ParseErrorHelper.parseError1(OwnerInfoActivity.this, object);
                                break;
                            default:
                                showToastShort( OwnerInfoActivity.this,
                                        getResources().getString(R.string.error_try_later));
                                break;
                        }

                        hideLoading();

                    } else {
                        hideLoading();
                        showToastShort( OwnerInfoActivity.this,
                                getResources().getString(R.string.error_try_later));
                    }

                } else {
                    hideLoading();
                    ParseErrorHelper.parseError2(OwnerInfoActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                hideLoading();
                showToastShort( OwnerInfoActivity.this, getResources().getString(R.string.error_try_later));
            }
        });
    }

    /**
     * Loads the stored owner record for the current user and app id and copies it into the form.
     * The callback runs after onCreate has returned, so in editable mode the watchers have been
     * attached and reformat the loaded phone, SSN and zip values.
     */
    private void getOwnerInfo() {
        JsonObject jsonObject = createDefaultApiRequest();
        jsonObject.addProperty("uid", sharedPreferencesHelper.getUserId());
        jsonObject.addProperty("app_id", sharedPreferencesHelper.getAppId());

        RestServiceApiHelper.getApiClient().getOwnerInfo(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject object = response.body();
                    if (object != null) {
                        String status = "";
                        try {
                            status = object.get("status").getAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (status.equals("OK")) {
                            try {
                                // Each owner_* key is read with getAsString; if any of them is
                                // missing the resulting exception goes to the outer catch, leaving
                                // the earlier fields filled and showing the load-error toast.
                                if (object.get("owner_info") != null) {
                                    JsonObject ownerInfo = object.get("owner_info").getAsJsonObject();

                                    mOwner1FullName.setText(ownerInfo.get("owner_name").getAsString());
                                    mHomeAddress.setText(ownerInfo.get("owner_address").getAsString());
                                    mCity.setText(ownerInfo.get("owner_city").getAsString());
                                    mZipCode.setText(ownerInfo.get("owner_zip").getAsString());
                                    mSocialSecurity.setText(ownerInfo.get("owner_ssn").getAsString());
                                    mOwnerPhone.setText(ownerInfo.get("owner_phone").getAsString());
                                    mDateOfBirth.setText(ownerInfo.get("owner_dob").getAsString());

                                    try {
                                        // The stored state code is looked up in state_codes to
                                        // find the spinner position; if owner_state is absent the
                                        // exception is caught here and the prompt is set instead.
                                        int index = Arrays.asList(getResources().getStringArray(R.array.state_codes)).
                                                indexOf(ownerInfo.get("owner_state").getAsString());
                                        mState.setSelection(index);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mState.setPromptId(R.string.select_state);
                                    }

                                } else {
                                    showToastShort(OwnerInfoActivity.this,
                                            getResources().getString(R.string.error_load));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToastShort(OwnerInfoActivity.this,
                                        getResources().getString(R.string.error_load));
                            }
                        } else {
                            showToastShort(OwnerInfoActivity.this,
                                    getResources().getString(R.string.error_load));
                        }
                    } else {
                        showToastShort(OwnerInfoActivity.this,
                                getResources().getString(R.string.error_load));
                    }
                } else {
                    showToastShort(OwnerInfoActivity.this,
                            getResources().getString(R.string.error_load));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                showToastShort(OwnerInfoActivity.this,
                        getResources().getString(R.string.error_load));
            }
        });
    }

    /**
     * Called only for an editable form; attaches validation on focus loss, the three formatting
     * watchers and the date picker.
     */
    private void initViewsListener() {
        mOwner1FullName.setOnFocusChangeListener(this);
        mHomeAddress.setOnFocusChangeListener(this);
        mZipCode.setOnFocusChangeListener(this);
        mOwnerPhone.setOnFocusChangeListener(this);
        mCity.setOnFocusChangeListener(this);
        mSocialSecurity.setOnFocusChangeListener(this);
        mDateOfBirth.setOnFocusChangeListener(this);

        mOwnerPhone.addTextChangedListener(getPhoneTextWatcher());
        mZipCode.addTextChangedListener(getZipCodeTextWatcher());
        mSocialSecurity.addTextChangedListener(getSocialSecurityTextWatcher());

        mDateOfBirth.setOnClickListener(view -> {
            openSelectDateOfBirthDialog(mDateOfBirth);
        });

        // The spinner background is mutated before tinting so the color filter affects only this
        // spinner's drawable.
        mState.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        mState.setPromptId(R.string.select_state);
        // Choosing a state resets the spinner and its underline to the normal colors, clearing a
        // red error look set by validateAllFields.
        mState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                ColorUtil.setSpinnerPrimaryColor(OwnerInfoActivity.this, mState);

                if (mStateUnderLine.getVisibility() == View.VISIBLE) {
                    mStateUnderLine.setBackgroundResource(R.color.colorAccent);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Runs every validator instead of stopping at the first failure, so all invalid fields are
     * marked at once; a spinner position of -1 means no state selected and turns it red.
     */
    protected void validateAllFields() {
        validateTextField(mOwner1FullName);
        validateTextField(mHomeAddress);
        validateZipCodeField(mZipCode);
        validatePhoneField(mOwnerPhone);
        validateTextField(mCity);
        validateSocialSecurityField(mSocialSecurity);
        validateTextField(mDateOfBirth);

        if (mState.getSelectedItemPosition() == -1) {
            ColorUtil.setSpinnerRedColor(mState);
            if (mStateUnderLine.getVisibility() == View.VISIBLE) {
                mStateUnderLine.setBackgroundColor(Color.RED);
            }
        } else {
            ColorUtil.setSpinnerPrimaryColor(OwnerInfoActivity.this, mState);
            if (mStateUnderLine.getVisibility() == View.VISIBLE) {
                mStateUnderLine.setBackgroundResource(R.color.colorAccent);
            }
        }

    }

    /**
     * showZipCodeError, showPhoneError and showSocialSecurityError set or clear the field's error
     * with a field-specific message; the save handler later reads that state through hasError.
     */
    private void showZipCodeError(boolean show) {
        if (show) {
            mZipCode.setError(true, getString(R.string.error_short_zip));
        } else {
            mZipCode.setError(false);
        }
    }

    private void showPhoneError(boolean show) {
        if (show) {
            mOwnerPhone.setError(true, getString(R.string.error_phone_format));
        } else {
            mOwnerPhone.setError(false);
        }
    }

    private void showSocialSecurityError(boolean show) {
        if (show) {
            mSocialSecurity.setError(true, getString(R.string.error_social_security_format));
        } else {
            mSocialSecurity.setError(false);
        }
    }


    /**
     * Date of Birth in format MM/dd/yyyy
     */
    private void setDateOfBirth(String date) {
        // The value comes from onDateSet, so it always has the mm/dd/yyyy layout and the
        // validation below only clears an earlier error.
        mDateOfBirth.setText(date);
        validateDateOfBirthTextField(mDateOfBirth);
    }


    /**
     * Validating first clears any text that is not mm/dd/yyyy, so the split below only ever sees
     * three numeric parts; an empty field opens the picker on today.
     */
    private void openSelectDateOfBirthDialog(TextField field) {
        validateDateOfBirthTextField(field);

        String dateOfBirth = field.getText();
        Calendar today = Calendar.getInstance();

        int monthOfYear, dayOfMonth, year;
        if (dateOfBirth != null && dateOfBirth.length() > 0) {
            String[] dayMonthYear = dateOfBirth.split("/");
            // Calendar months start at zero, so "07/04/1990" opens the picker on month 6, day 4,
            // year 1990.
            monthOfYear = Integer.parseInt(dayMonthYear[0]) - 1;
            dayOfMonth = Integer.parseInt(dayMonthYear[1]);
            year = Integer.parseInt(dayMonthYear[2]);
        } else {
            monthOfYear = today.get(Calendar.MONTH);
            dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
            year = today.get(Calendar.YEAR);
        }


        DatePickerDialog dialog = DatePickerDialog.newInstance(this, year, monthOfYear, dayOfMonth);
        // Capping the picker at today rules out a birth date in the future.
        dialog.setMaxDate(today);

        dialog.onCancel(new DialogInterface() {
            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });

        dialog.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * Gives each field its own validator when it loses focus, with the generic non-empty check for
     * the rest; gaining focus on the date field also opens the picker, in addition to its click
     * listener.
     */
    @Override
    public void onFocusChange(TextField view, boolean hasFocus) {
        if (view == null) {
            return;
        }
        if (!hasFocus) {
            switch (view.getId()) {
                case R.id.owner_phone:
                    validatePhoneField(view);
                    break;
                case R.id.zip_code:
                    validateZipCodeField(view);
                    break;
                case R.id.social_security:
                    validateSocialSecurityField(view);
                    break;
                case R.id.date_of_birth:
                    validateDateOfBirthTextField(view);
                    break;
                default:
                    validateTextField(view);
                    break;
            }
        } else if (view.getId() == R.id.date_of_birth) {
            openSelectDateOfBirthDialog(view);
        }
    }

    private TextWatcher getZipCodeTextWatcher() {
        return mZipCodeTextWatcher;
    }

    private TextWatcher getPhoneTextWatcher() {
        return mPhoneTextWatcher;
    }

    private TextWatcher getSocialSecurityTextWatcher() {
        return mSocialSecurityTextWatcher;
    }

    /**
     * matches() needs the whole text to fit, so "555-123-4567" passes and "5551234567" fails; the
     * trailing $ changes nothing here.
     */
    private void validatePhoneField(TextField textField) {
        String regex = "[0-9]{3}-[0-9]{3}-[0-9]{4}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(textField.getText());
        boolean isMatched = m.matches();
        showPhoneError(!isMatched);
    }

    /**
     * Accepts only the ddd-dd-dddd layout the watcher produces, e.g. "123-45-6789".
     */
    private void validateSocialSecurityField(TextField textField) {
        String regex = "[0-9]{3}-[0-9]{2}-[0-9]{4}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(textField.getText());
        boolean isMatched = m.matches();
        showSocialSecurityError(!isMatched);
    }

    /**
     * Exactly five digits are required, so "1234" or "12a45" is flagged.
     */
    private void validateZipCodeField(TextField textField) {
        String regex = "[0-9]{5,5}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(textField.getText());
        boolean isMatched = m.matches();
        showZipCodeError(!isMatched);
    }

    /**
     * Checks only the digit layout: a mismatching value is erased and flagged as empty, while a
     * value such as "13/45/2000" would still pass.
     */
    private void validateDateOfBirthTextField(TextField textField) {
        if (textField.getText().length() < 1) {
            showEmptyFieldError(textField, true);
        } else {
            /**
             * mm/dd/yyyy
             */
            String regex = "[0-9]{2}/[0-9]{2}/[0-9]{4}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(textField.getText());
            boolean isMatched = m.matches();
            if (isMatched) {
                showEmptyFieldError(textField, false);
            } else {
                textField.setText("");
                showEmptyFieldError(textField, true);
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        /** The month argument starts on 0 => increment with 1 */
        String date = String.format("%02d/%02d/%04d", monthOfYear + 1, dayOfMonth, year);  // mm/dd/yyyy
        setDateOfBirth(date);
    }
}
