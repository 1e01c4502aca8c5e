/*
 * Shows a form for a business owner's details, fills it from the server when a record already
 * exists, and sends it back to create or update that record. onCreate binds the views, loads
 * existing data when the shared ConstantsClass state says there is a record, and either locks the
 * form or installs listeners. Field checks run when a field loses focus and again on save, where
 * they decide whether the request is sent. Text watchers reshape phone, zip and social security
 * input as it is typed, and the date of birth comes from a picker. A successful save writes back
 * into ConstantsClass and sets a static flag, so the activity and the rest of the program share
 * state through static fields.
 */
package com.caldatra.eprodigyfunding.newLogic2019;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.newLogic2019.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.newLogic2019.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.newLogic2019.others.CheckInternetClass;
import com.caldatra.eprodigyfunding.newLogic2019.others.ConstantsClass;
import com.caldatra.eprodigyfunding.newLogic2019.others.HideKeyboardHelper;
import com.caldatra.eprodigyfunding.newLogic2019.others.Html2Text;
import com.caldatra.eprodigyfunding.ui.widget.TextField;
import com.caldatra.eprodigyfunding.utils.ColorUtil;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own focus listener for the TextFields and its own date callback for the
 * picker. Both are wired up in initViewsListener and openSelectDateOfBirthDialog.
 */
public class OwnerInfoActivity extends AppCompatActivity implements TextField.OnFocusChangeListener, DatePickerDialog.OnDateSetListener
{
    /**
     * These view fields are package-private so that OwnerInfoActivity$$ViewBinder can assign them
     * during ButterKnife.bind and null them on unbind.
     */
    TextField mOwner1FullName;

    Spinner mState;

    View mStateUnderLine;

    TextField mEmail;

    TextField mHomeAddress;

    TextField mZipCode;

    TextField mOwnerPhone;

    TextField mCity;

    TextField mSocialSecurity;

    TextField mDateOfBirth;

    /**
     * Public and static, so it outlives this instance. It is reset in onStart and set true only
     * when a save returns OK with a usable app_id.
     */
    public static boolean needUpdateUserUIAfterOwnerInfo;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_info);
        // Must come after setContentView, because the binder looks the views up in the inflated
        // layout and every field used below depends on it.
        ButterKnife.bind(this);
        final Toolbar mToolbar = findViewById(R.id.toolbarOwnerInfo);
        setSupportActionBar(mToolbar);
        // Throws if no support action bar exists; setSupportActionBar above supplies one from the
        // toolbar.
        final ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(v -> finish());
        setTitle("");

        final Button mSaveButton = findViewById(R.id.btnSaveOwnerInfo);
        // validateAllFields runs first so that every hasError below reflects the current text
        // rather than the last focus change. The email field is not checked because it is
        // prefilled and disabled.
        mSaveButton.setOnClickListener(v -> {
            validateAllFields();
            // The state counts as missing only when the spinner reports no selection at all.
            if(mOwner1FullName.hasError() || mHomeAddress.hasError() || mZipCode.hasError() || mOwnerPhone.hasError() || mCity.hasError() || mSocialSecurity.hasError() ||
               mDateOfBirth.hasError() || mState.getSelectedItemPosition() == Spinner.INVALID_POSITION)
                showAllFieldsRequiredError();
            else
            {
                // Offline, only a toast is shown and nothing is sent. Online, the keyboard is
                // hidden before the blocking progress dialog appears.
                if(CheckInternetClass.checkConnection(OwnerInfoActivity.this))
                {
                    HideKeyboardHelper.hideKeyboard(OwnerInfoActivity.this);
                    saveOwnerInfo();
                }
                else {Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();}
            }
        });

        mEmail.setText(ConstantsClass.userEmail);
        mEmail.setEnabled(false);

        // An existing record is fetched only when ownerInformation is "1" and appId is neither
        // empty nor "0". For example, ownerInformation "0" leaves a blank form. The fetch is
        // asynchronous, so the fields are filled after onCreate returns.
        if(ConstantsClass.ownerInformation.equals("1") && !ConstantsClass.appId.equals("") && !ConstantsClass.appId.equals("0"))
        {
            if(CheckInternetClass.checkConnection(OwnerInfoActivity.this))
                getOwnerInfo();
            else
                {Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();}
        }
        // In read-only mode every input and the save button are disabled. initViewsListener is
        // skipped, so no validation, formatting, spinner tint or date picker is attached.
        if(!ConstantsClass.isEditable)
        {
            mOwner1FullName.setEnabled(false);
            mHomeAddress.setEnabled(false);
            mZipCode.setEnabled(false);
            mOwnerPhone.setEnabled(false);
            mCity.setEnabled(false);
            mSocialSecurity.setEnabled(false);
            mDateOfBirth.setEnabled(false);
            mState.setEnabled(false);
            mSaveButton.setEnabled(false);
            mSaveButton.setBackgroundResource(R.drawable.bg_round_gray);
        }
        else initViewsListener();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs each time the activity becomes visible, so the flag reads true only after a
        // successful save since the last onStart.
        needUpdateUserUIAfterOwnerInfo = false;
    }

    private void saveOwnerInfo()
    {
        // The dialog cannot be cancelled, so the user waits for the callback. Every branch of
        // onResponse and onFailure dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        // The body carries the shared credentials and ids plus the field values. Name, address and
        // city pass through Html2Text.html2text. Zip, social security number and phone are sent as
        // typed, with the dashes the watchers inserted, e.g. "555-123-4567".
        final JsonObject jsonParam = new JsonObject();
        jsonParam.addProperty("token", ConstantsClass.prodToken);
        jsonParam.addProperty("company", ConstantsClass.prodCompany);
        jsonParam.addProperty("app_id", ConstantsClass.appId);
        jsonParam.addProperty("uid", ConstantsClass.userId);
        jsonParam.addProperty("owner_name", Html2Text.html2text(mOwner1FullName.getText()));
        jsonParam.addProperty("owner_address", Html2Text.html2text(mHomeAddress.getText()));
        jsonParam.addProperty("owner_city", Html2Text.html2text(mCity.getText()));
        jsonParam.addProperty("owner_zip", mZipCode.getText());
        jsonParam.addProperty("owner_ssn", mSocialSecurity.getText());
        jsonParam.addProperty("owner_phone", mOwnerPhone.getText());
        // The state code is taken from R.array.state_codes at the spinner's position, so the
        // spinner entries and that array must be in the same order. If the index fails, the
        // exception is printed and owner_state is left out.
        try
        {jsonParam.addProperty("owner_state", getResources().getStringArray(R.array.state_codes)[mState.getSelectedItemPosition()]);}
        catch (Exception ignore){ignore.printStackTrace();}
        try
        {jsonParam.addProperty("owner_dob", mDateOfBirth.getText().replaceAll("/","\\/"));}
        catch (Exception ignore){ignore.printStackTrace();}

        // ownerInformation "0" means no record yet and uses fillOwnerInfo, while "1" uses
        // updateOwnerInfo. A successful fill sets it to "1", so a second save in the same session
        // goes to update.
        final Call<JsonObject> saveUserInfoCall;
        if(ConstantsClass.ownerInformation.equals("0"))
            saveUserInfoCall = RestServiceApiHelper.getApiClient().fillOwnerInfo(jsonParam);
        else if(ConstantsClass.ownerInformation.equals("1"))
            saveUserInfoCall = RestServiceApiHelper.getApiClient().updateOwnerInfo(jsonParam);
        else saveUserInfoCall = null;
        // Retrofit on Android delivers these callbacks on the main thread, which is why they touch
        // toasts and the dialog directly.
        saveUserInfoCall.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull final Response<JsonObject> response)
            {
                // Success needs three things in turn: an HTTP success code, a non-null body, and
                // then the body's "status" value.
                if(response.isSuccessful())
                {
                    final JsonObject res = response.body();
                    if(res != null)
                    {
                        // A missing or non-string status leaves "", which falls to the default
                        // branch and its generic error toast.
                        String status = "";
                        try {status = res.get("status").getAsString();}
                        catch (Exception e){e.printStackTrace();}
                        assert status != null;
                        switch (status)
                        {
                            case "OK":
                                try
                                {
                                    // OK counts only when app_id is present and is neither empty
                                    // nor "0". For example, {"status":"OK","app_id":"42"} stores
                                    // "42" in ConstantsClass.appId, sets the flag and marks
                                    // ownerInformation "1".
                                    if(res.get("app_id") != null)
                                    {
                                        final String mAppId = res.get("app_id").getAsString();
                                        if(mAppId != null && !mAppId.equals("") && !mAppId.equals("0"))
                                        {
                                            ConstantsClass.appId = mAppId;
                                            needUpdateUserUIAfterOwnerInfo = true;
                                            ConstantsClass.ownerInformation = "1";
                                            Toast.makeText(OwnerInfoActivity.this, "Data added successfully.", Toast.LENGTH_SHORT).show();
                                        }
                                        else Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                    }
                                    else Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                            }
                            break;
                            case "ERROR":
                                // The whole body of an ERROR reply is handed to
                                // ParseErrorHelper.parseError1.
                                ParseErrorHelper.parseError1(OwnerInfoActivity.this, res);
                                break;
                            default:
                                Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                break;
                        }
                        progress.dismiss();
                    }
                    else {progress.dismiss();Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();}
                }
                else
                {
                    // For a non-2xx reply the raw response goes to parseError2 instead of the
                    // parsed body.
                    ParseErrorHelper.parseError2(OwnerInfoActivity.this, response);
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // Reached when no HTTP response was obtained or the body could not be converted.
                t.printStackTrace();
                progress.dismiss();
                Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the same credentials and ids without field values. No progress dialog is shown, so the
     * reply overwrites field contents whenever it arrives.
     */
    private void getOwnerInfo()
    {
        final JsonObject jsonParam = new JsonObject();
        jsonParam.addProperty("token", ConstantsClass.prodToken);
        jsonParam.addProperty("company", ConstantsClass.prodCompany);
        jsonParam.addProperty("uid", ConstantsClass.userId);
        jsonParam.addProperty("app_id", ConstantsClass.appId);
        final Call<JsonObject> getOwnerInfoCall = RestServiceApiHelper.getApiClient().getOwnerInfo(jsonParam);
        getOwnerInfoCall.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response)
            {
                if(response.isSuccessful())
                {
                    final JsonObject res = response.body();
                    if(res != null)
                    {
                        // As in saveOwnerInfo, a missing status becomes "", and anything other
                        // than "OK" shows error_load.
                        String status = "";
                        try {status = res.get("status").getAsString();}
                        catch (Exception e){e.printStackTrace();}
                        if(status.equals("OK"))
                        {
                            try
                            {
                                // Gson returns null for an absent member, and getAsString throws
                                // on a missing or JSON-null value. The outer catch then shows
                                // error_load, and fields filled before that point keep their new
                                // text.
                                if(res.get("owner_info") != null)
                                {
                                    final JsonObject mOwnerInformation = res.get("owner_info").getAsJsonObject();
                                    mOwner1FullName.setText(mOwnerInformation.get("owner_name").getAsString());
                                    mHomeAddress.setText(mOwnerInformation.get("owner_address").getAsString());
                                    mCity.setText(mOwnerInformation.get("owner_city").getAsString());
                                    mZipCode.setText(mOwnerInformation.get("owner_zip").getAsString());
                                    mSocialSecurity.setText(mOwnerInformation.get("owner_ssn").getAsString());
                                    mOwnerPhone.setText( mOwnerInformation.get("owner_phone").getAsString());
                                    mDateOfBirth.setText(mOwnerInformation.get("owner_dob").getAsString());
                                    try
                                    {
                                        // The stored code is mapped back to a spinner position by
                                        // its index in state_codes. A code not in the array gives
                                        // -1, which is passed on. A failure here only resets the
                                        // prompt, so the text fields stay filled.
                                        List<String> listStates = Arrays.asList(getResources().getStringArray(R.array.state_codes));
                                        final int iState = listStates.indexOf(mOwnerInformation.get("owner_state").getAsString());
                                        mState.setSelection(iState);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        mState.setPromptId(R.string.select_state);
                                    }
                                }
                                else Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
                    }
                    else Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
                }
                else {response.errorBody();Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();}
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t)
            {
                t.printStackTrace();
                Toast.makeText(OwnerInfoActivity.this, getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only in editable mode. Seven fields route focus changes to onFocusChange; the disabled
     * email field is left out.
     */
    private void initViewsListener()
    {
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

        // The date of birth opens the picker both on click and, through onFocusChange, when it
        // gains focus.
        mDateOfBirth.setOnClickListener(view -> openSelectDateOfBirthDialog(mDateOfBirth));

        // mutate() gives this spinner its own drawable state, so the tint does not spread to other
        // views sharing the same background resource.
        mState.getBackground()
                .mutate()
                .setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        mState.setPromptId(R.string.select_state);
        // Any selection restores the primary spinner colour and the accent underline, undoing the
        // red state set by validateAllFields.
        mState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                ColorUtil.setSpinnerPrimaryColor(OwnerInfoActivity.this, mState);
                if(mStateUnderLine.getVisibility() == View.VISIBLE)
                    mStateUnderLine.setBackgroundResource(R.color.colorAccent);
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Each validator sets or clears its field's error, so afterwards hasError mirrors the current
     * contents.
     */
    protected void validateAllFields()
    {
        validateTextField(mOwner1FullName);
        validateTextField(mHomeAddress);
        validateZipCodeField(mZipCode);
        validatePhoneField(mOwnerPhone);
        validateTextField(mCity);
        validateSocialSecurityField(mSocialSecurity);
        // On save, the date of birth is checked only for being non-empty. On focus loss the format
        // check in validateDateOfBirthTextField is used instead.
        validateTextField(mDateOfBirth);
        if(mState.getSelectedItemPosition() == Spinner.INVALID_POSITION)
        {
            ColorUtil.setSpinnerRedColor(mState);
            if(mStateUnderLine.getVisibility() == View.VISIBLE)
                mStateUnderLine.setBackgroundColor(Color.RED);
        }
        else
        {
            ColorUtil.setSpinnerPrimaryColor(this, mState);
            if(mStateUnderLine.getVisibility() == View.VISIBLE)
                mStateUnderLine.setBackgroundResource(R.color.colorAccent);
        }
    }

    /**
     * This helper and the three below turn a boolean into setError with a message, or clear the
     * error with setError(false).
     */
    private void showEmptyError(TextField textField, boolean has)
    {
        if(has)
            textField.setError(true, getString(R.string.error_empy_field));
        else
            textField.setError(false);
    }

    private void showZipCodeError(boolean has)
    {
        if(has)
            mZipCode.setError(true, getString(R.string.error_short_zip));
        else
            mZipCode.setError(false);
    }

    private void showPhoneError(boolean has)
    {
        if (has)
            mOwnerPhone.setError(true, getString(R.string.error_phone_format));
        else
            mOwnerPhone.setError(false);
    }

    private void showSocialSecurityError(boolean has)
    {
        if (has)
            mSocialSecurity.setError(true, getString(R.string.error_social_security_format));
        else
            mSocialSecurity.setError(false);
    }

    /**
     * Dates from onDateSet are zero-padded MM/DD/YYYY, so validation here passes and clears any
     * earlier empty-field error.
     */
    private void setDateOfBirth(String date)
    {
        mDateOfBirth.setText(date);
        validateDateOfBirthTextField(mDateOfBirth);
    }

    private void showError(String text) {ParseErrorHelper.showErrorToastOrDialog(this, text);}
    private void showAllFieldsRequiredError() {showError(getString(R.string.all_fields_required));}

    /**
     * Parses the field's current date to preselect it in the picker, or falls back to today when
     * the field is empty.
     */
    private void openSelectDateOfBirthDialog(TextField textField)
    {
        // Runs first so that text not shaped like NN/NN/NNNN is erased. What remains is either
        // empty or splits on "/" into three numeric parts.
        validateDateOfBirthTextField(textField);

        String date = textField.getText();

        int day, month, year;

        Calendar now = Calendar.getInstance();

        if(date != null && date.length() > 0)
        {
            String[] restDate = date.split("/");
            // The field stores months 1 to 12, while Calendar and the picker use 0 to 11. For
            // example, "07/04/1990" gives month 6, day 4 and year 1990.
            month = Integer.parseInt(restDate[0])-1;
            day = Integer.parseInt(restDate[1]);
            year = Integer.parseInt(restDate[2]);
        }
        else
        {
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);
            year = now.get(Calendar.YEAR);
        }

        DatePickerDialog dpd = DatePickerDialog.newInstance(this, year, month, day);
        // Dates after the current moment cannot be picked.
        dpd.setMaxDate(now);
        dpd.onCancel(new DialogInterface()
        {
            @Override public void cancel() {}
            @Override public void dismiss() {}
        });

        dpd.show(getFragmentManager(), "DatePickerDialog");
    }

    /**
     * On focus loss, the validator is chosen by view id, and name, address and city only need to
     * be non-empty. Gaining focus opens the picker only for the date of birth.
     */
    @Override
    public void onFocusChange(TextField editText, boolean hasFocus)
    {
        if(editText != null)
        {
            if (!hasFocus)
            {
                if (editText.getId() == R.id.social_security)       validateSocialSecurityField(editText);
                else if (editText.getId() == R.id.owner_phone)      validatePhoneField(editText);
                else if (editText.getId() == R.id.zip_code)         validateZipCodeField(editText);
                else if (editText.getId() == R.id.date_of_birth)    validateDateOfBirthTextField(editText);
                else                                                validateTextField(editText);
            }
            else if(editText.getId() == R.id.date_of_birth)
                openSelectDateOfBirthDialog(editText);
        }
    }

    /**
     * Each getter returns the single watcher instance held in a field, and initViewsListener
     * attaches each one once.
     */
    private TextWatcher getZipCodeTextWatcher()
    {
        return mZipCodeTextWatcher;
    }

    private TextWatcher mZipCodeTextWatcher = new TextWatcher()
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            // Only the length is capped here, at 5 characters. Deleting re-enters this method,
            // which stops once the length is 5. Digits-only is enforced by validateZipCodeField.
            if(s.length() > 5)
                s.delete(5,s.length());
        }
    };

    private TextWatcher getPhoneTextWatcher()
    {
        return mPhoneTextWatcher;
    }

    /**
     * Reformats the phone text as ddd-ddd-dddd. beforeTextChanged records the length before each
     * edit so that deletions can be recognised.
     */
    private TextWatcher mPhoneTextWatcher = new TextWatcher()
    {
        int prevLength = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            prevLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // When a backspace leaves the text ending just before a dash position, the digit
            // before it is removed too. For example, "123-" becomes "12" instead of getting its
            // dash re-added. The same happens at length 7, where "123-456-" becomes "123-45".
            if (s.length() == 3 && s.length() < prevLength)
            {
                s.delete(2, s.length());
            }
            if (s.length() == 7 && s.length() < prevLength)
            {
                s.delete(6, s.length());
            }

            // Strips every dash and rebuilds the text from digits. For example, pasting
            // "1234567890" gives "123-4567890" after the first insert and "123-456-7890" after the
            // second.
            String stripped = s.toString().replaceAll("[-]", "");

            StringBuilder builder = new StringBuilder();
            builder.setLength(0);
            builder.append(stripped);

            if (builder.length() >= 3)
            {
                builder.insert(3, "-");
            }

            if (builder.length() >= 7)
            {
                builder.insert(7, "-");
            }
            if (!s.toString().equals(builder.toString()))
                s.replace(0, s.length(), builder);

            // Caps the text at 12 characters. For example, an 11th digit typed onto "123-456-7890"
            // is cut off again.
            if(s.length() > 12)
                s.delete(12,s.length());
        }
    };

    private TextWatcher getSocialSecurityTextWatcher()
    {
        return mSocialSecurityTextWatcher;
    }

    /**
     * Same scheme as the phone watcher, with dashes after the 3rd and 5th digits and a cap of 11
     * characters.
     */
    private TextWatcher mSocialSecurityTextWatcher = new TextWatcher()
    {
        int prevLength = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {prevLength = s.length();}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            // Backspace at length 3 or 6 also removes the digit before the dash position, so the
            // dash cannot trap the cursor.
            if (s.length() == 3 && s.length() < prevLength)
                s.delete(2, s.length());
            if (s.length() == 6 && s.length() < prevLength)
                s.delete(5, s.length());

            String stripped = s.toString().replaceAll("[-]", "");

            StringBuilder builder = new StringBuilder();
            builder.setLength(0);
            builder.append(stripped);

            // For example, "123456789" becomes "123-456789" and then "123-45-6789". The second
            // insert counts the first dash, hence index 6.
            if (builder.length() >= 3)
                builder.insert(3, "-");
            if (builder.length() >= 6)
                builder.insert(6, "-");
            if (!s.toString().equals(builder.toString()))
                s.replace(0, s.length(), builder);
            if(s.length() > 11)
                s.delete(11,s.length());
        }
    };

    private void validatePhoneField(TextField textField)
    {
        // matches() requires the whole text to fit, so "555-123-4567" passes and "5551234567"
        // fails.
        showPhoneError(!Pattern.compile("[0-9]{3}-[0-9]{3}-[0-9]{4}$").matcher(textField.getText()).matches());
    }

    private void validateSocialSecurityField(TextField textField)
    {
        showSocialSecurityError(!Pattern.compile("[0-9]{3}-[0-9]{2}-[0-9]{4}$").matcher(textField.getText()).matches());
    }

    private void validateZipCodeField(TextField textField)
    {
        // Exactly five digits; for example, "1234" or "12a45" fails.
        showZipCodeError(!Pattern.compile("[0-9]{5,5}$").matcher(textField.getText()).matches());
    }

    private void validateTextField(TextField textField)
    {
        showEmptyError(textField, textField.getText().length() < 1);
    }

    /**
     * The regex checks digit counts only, not whether month or day is in range.
     */
    private void validateDateOfBirthTextField(TextField textField)
    {
        if(textField.getText().length() < 1)
        {
            showEmptyError(textField, true);
        }
        else if(Pattern.compile("[0-9]{2}/[0-9]{2}/[0-9]{4}$").matcher(textField.getText()).matches())
        {
            showEmptyError(textField, false);
        }
        else
        {
            // Text that is present but badly shaped, such as "7/4/1990", is erased and reported as
            // empty.
            textField.setText("");
            showEmptyError(textField, true);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
    {
        // The picker's month is zero-based, so 4 July 1990 arrives as month 6 and is written as
        // "07/04/1990", which matches the date pattern.
        setDateOfBirth(String.format("%02d/%02d/%04d", month+1, day, year));
    }
}
