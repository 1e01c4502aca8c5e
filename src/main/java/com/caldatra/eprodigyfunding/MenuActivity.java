/*
 * Builds the applicant's progress menu from a JSON payload handed over by the launching activity,
 * then keeps it current through the server's completed-steps endpoint. Every payload goes through
 * parseUserData, which first restores the all-locked baseline in resetUI and then unlocks, marks
 * done or shows status according to the data, storing step flags and ids in the inherited
 * sharedPreferencesHelper. Taps open the business, owner and bank aggregation screens with request
 * codes 111, 222 and 333. Their results, the pulling check and swipe-to-refresh all call
 * getCompletedSteps, whose SUCCESS reply is fed back into parseUserData. Logout and account
 * closing go through confirmation dialogs.
 */
package com.caldatra.eprodigyfunding;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caldatra.eprodigyfunding.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.api.PullingClass;
import com.caldatra.eprodigyfunding.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.others.BaseActivity;
import com.caldatra.eprodigyfunding.others.CheckInternetClass;
import com.caldatra.eprodigyfunding.others.ShowUseLoginFingerprintPopup;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skydoves.elasticviews.ElasticButton;
import com.skydoves.elasticviews.ElasticLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, so the single onClick switch on view id serves every
 * view registered in initUI.
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayoutMenu;
    private LinearLayout userStatusView;
    private TextView tvUserStatus, tvUserMessage, tvNeedCheckText;
    private ImageView imgBtnStartBusinessData, imgBtnStartOwnerData, imgBtnStartBankAggregation;
    private ElasticButton btnCloseAccount;
    private ElasticLayout llBtnStartBusinessData, llBtnStartOwnerData, llBtnCheckPulling, llBtnStartBankAggregation;
    /**
     * Loaded once in initUI and reused by every step icon: imgDone marks a finished step, imgLock
     * a blocked one, and a null image means the step is open but not finished.
     */
    private Drawable imgDone, imgLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Toolbar toolbar = findViewById(R.id.toolbarMenu);
        initToolbar(toolbar, null, false);

        // initUI must run before parseUserData, because parseUserData starts with resetUI, which
        // writes to the views initUI looks up.
        initUI();

        try {
            if (getIntent() != null) {
                Intent intent = getIntent();
                // Malformed JSON or a non-object root throws inside this try and is only logged,
                // so parseUserData never runs and the screen keeps the state the layout itself
                // defines.
                if (intent.hasExtra("userDataJson") && intent.getStringExtra("userDataJson") != null) {
                    String userDataJson = intent.getStringExtra("userDataJson");
                    if (userDataJson != null && !userDataJson.isEmpty()) {
                        // parse raw Json data,
                        // complete current activity UI
                        // and store collected user info in SharedPreferences
                        JsonObject dataJsonObject = new JsonParser().parse(userDataJson).getAsJsonObject();
                        parseUserData(dataJsonObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sharedPreferencesHelper.setIsShowStartTips("NO");

        // The fingerprint login offer appears only when the stored fingerprint flag is set, the
        // device is not flagged as rooted, and the menu was not reached straight after
        // registration.
        if (sharedPreferencesHelper.getIsFingerGood() && !sharedPreferencesHelper.getIsDeviceRooted() && !sharedPreferencesHelper.getIsAfterRegistration()) {
            ShowUseLoginFingerprintPopup.showUseLoginFingerprintPopup(this, sharedPreferencesHelper);
            sharedPreferencesHelper.setIsAfterRegistration(false);
        }
    }

    /**
     * Handles both the launch payload and a SUCCESS reply from getCompletedSteps, so both must use
     * the same keys. Part 1 (app and step data) and part 2 (uid, email) sit in separate try
     * blocks, and a failure in the outer part 1 block returns before part 2 runs.
     */
    @SuppressWarnings("ConstantConditions")
    private void parseUserData(JsonObject obj) {
        resetUI();

        try {
            // part 1: app related data
            if (obj.get("app_id") != null) {
                if (obj.get("app_id").getAsString() != null && !obj.get("app_id").getAsString().isEmpty()) {
                    String appId = obj.get("app_id").getAsString();
                    sharedPreferencesHelper.setAppId(appId);
                }

                // With a stored app id of "0", only the business step is opened and nothing from
                // completed_steps, completed_status or user_message is read. The owner and bank
                // steps stay locked from resetUI.
                if (sharedPreferencesHelper.getAppId().equals("0")) {
                    imgBtnStartBusinessData.setImageDrawable(null);
                    llBtnStartBusinessData.setEnabled(true);
                } else {
                    // resetUI never hides this button, so once a non-"0" app id has been parsed it
                    // stays visible for the life of the activity.
                    btnCloseAccount.setVisibility(View.VISIBLE);
                    try {
                        // Both default to "", so when a key is missing the later equals("1") and
                        // equals("0") checks fail and the code falls into the locked branches.
                        String pullingInformation = "";
                        String bankAggregationFinancialReview = "";
                        JsonObject obj_ = null;
                        if (obj.get("completed_steps") != null)
                            obj_ = obj.get("completed_steps").getAsJsonObject();
                        if (obj_ != null) {
                            // The flag is stored first and then read back for the icon. The step
                            // is enabled whenever the key is present: "1" shows the done icon, and
                            // any other value leaves it open with no icon.
                            if (obj_.get("business_information") != null) {
                                String businessInformation = obj_.get("business_information").getAsString();
                                sharedPreferencesHelper.setBusinessInformation(businessInformation);
                                llBtnStartBusinessData.setEnabled(true);
                                if (sharedPreferencesHelper.getBusinessInformation().equals("1")) {
                                    imgBtnStartBusinessData.setImageDrawable(imgDone);
                                } else {
                                    imgBtnStartBusinessData.setImageDrawable(null);
                                }
                            }
                            if (obj_.get("owner_information") != null) {
                                String ownerInformation = obj_.get("owner_information").getAsString();
                                sharedPreferencesHelper.setOwnerInformation(ownerInformation);
                                llBtnStartOwnerData.setEnabled(true);
                                if (sharedPreferencesHelper.getOwnerInformation().equals("1")) {
                                    imgBtnStartOwnerData.setImageDrawable(imgDone);
                                } else {
                                    imgBtnStartOwnerData.setImageDrawable(null);
                                }
                            }
                            // Unlike the business and owner flags, this value is only kept locally
                            // for the status logic below and is not written to preferences.
                            if (obj_.get("pulling_information") != null) {
                                pullingInformation = obj_.get("pulling_information").getAsString();
                            }
                            // The bank step is always disabled here. A value of "1" marks it done
                            // and read-only, and anything else locks it and allows edits. The
                            // empty-status branch below may enable it again.
                            if (obj_.get("financial_review") != null) {
                                bankAggregationFinancialReview = obj_.get("financial_review").getAsString();
                                llBtnStartBankAggregation.setEnabled(false);
                                if (bankAggregationFinancialReview.equals("1")) {
                                    imgBtnStartBankAggregation.setImageDrawable(imgDone);
                                    sharedPreferencesHelper.setIsEditable(false);
                                } else {
                                    imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                    sharedPreferencesHelper.setIsEditable(true);
                                }
                            }
                        }

                        // user status
                        if (obj.get("completed_status") != null) {
                            String userStatus = obj.get("completed_status").getAsString();
                            if (userStatus.isEmpty()) {
                                userStatusView.setVisibility(View.GONE);
                                // Pulling not confirmed: the bank step stays locked, and the
                                // check-pulling prompt and button appear only when both stored
                                // step flags are "1".
                                if (pullingInformation.equals("1")) {
                                    if (bankAggregationFinancialReview.equals("0")) {
                                        llBtnStartBankAggregation.setEnabled(true);
                                        imgBtnStartBankAggregation.setImageDrawable(null);
                                    } else if (bankAggregationFinancialReview.equals("1")) {
                                        llBtnStartBankAggregation.setEnabled(false);
                                        imgBtnStartBankAggregation.setImageDrawable(imgDone);
                                        sharedPreferencesHelper.setIsEditable(false);
                                    }
                                    tvNeedCheckText.setVisibility(View.GONE);
                                    llBtnCheckPulling.setVisibility(View.GONE);
                                } else {
                                    llBtnStartBankAggregation.setEnabled(false);
                                    imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                    if (sharedPreferencesHelper.getBusinessInformation().equals("1") && sharedPreferencesHelper.getOwnerInformation().equals("1")) {
                                        tvNeedCheckText.setVisibility(View.VISIBLE);
                                        llBtnCheckPulling.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                userStatusView.setVisibility(View.VISIBLE);
                                // "approved" only sets the text and makes data read-only, leaving
                                // the bank icon and enabled state as set from financial_review
                                // above.
                                switch (userStatus) {
                                    case "approved": {
                                        // The replace wraps just the status word in a font tag, so
                                        // Html.fromHtml colors only that word and leaves the
                                        // "Status: " prefix plain.
                                        String statusHtmlText = "Status: Approved".replace("Approved", "<font color='#8dc73f'>Approved</font>");
                                        tvUserStatus.setText(Html.fromHtml(statusHtmlText));
                                        sharedPreferencesHelper.setIsEditable(false);
                                        break;
                                    }
                                    // Follows the empty-status logic, except the bank step is
                                    // never enabled: with pulling "1" and financial_review "0" it
                                    // shows the lock instead of opening.
                                    case "decline": {
                                        String statusHtmlText = "Status: Decline".replace("Decline", "<font color='#EE0000'>Decline</font>");
                                        tvUserStatus.setText(Html.fromHtml(statusHtmlText));
                                        if (pullingInformation.equals("1")) {
                                            if (bankAggregationFinancialReview.equals("0")) {
                                                imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                            } else if (bankAggregationFinancialReview.equals("1")) {
                                                imgBtnStartBankAggregation.setImageDrawable(imgDone);
                                                sharedPreferencesHelper.setIsEditable(false);
                                            }
                                            llBtnStartBankAggregation.setEnabled(false);
                                            tvNeedCheckText.setVisibility(View.GONE);
                                            llBtnCheckPulling.setVisibility(View.GONE);
                                        } else {
                                            llBtnStartBankAggregation.setEnabled(false);
                                            imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                            if (sharedPreferencesHelper.getBusinessInformation().equals("1") && sharedPreferencesHelper.getOwnerInformation().equals("1")) {
                                                tvNeedCheckText.setVisibility(View.VISIBLE);
                                                llBtnCheckPulling.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        break;
                                    }
                                    // Same handling as "decline", with a different label and
                                    // color.
                                    case "referer": {
                                        String statusHtmlText = "Status: Referer".replace("Referer", "<font color='#C48120'>Referer</font>");
                                        tvUserStatus.setText(Html.fromHtml(statusHtmlText));
                                        if (pullingInformation.equals("1")) {
                                            if (bankAggregationFinancialReview.equals("0")) {
                                                imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                            } else if (bankAggregationFinancialReview.equals("1")) {
                                                imgBtnStartBankAggregation.setImageDrawable(imgDone);
                                                sharedPreferencesHelper.setIsEditable(false);
                                            }
                                            llBtnStartBankAggregation.setEnabled(false);
                                            tvNeedCheckText.setVisibility(View.GONE);
                                            llBtnCheckPulling.setVisibility(View.GONE);
                                        } else {
                                            llBtnStartBankAggregation.setEnabled(false);
                                            imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                            if (sharedPreferencesHelper.getBusinessInformation().equals("1") && sharedPreferencesHelper.getOwnerInformation().equals("1")) {
                                                tvNeedCheckText.setVisibility(View.VISIBLE);
                                                llBtnCheckPulling.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        break;
                                    }
                                    // Any unrecognised status hides the status view again, but
                                    // unlike the empty case the bank step and pulling prompt keep
                                    // the state set above.
                                    default: {
                                        userStatusView.setVisibility(View.GONE);
                                        break;
                                    }
                                }
                            }
                        }

                        // user message
                        if (obj.get("user_message") != null) {
                            String userMessage = obj.get("user_message").getAsString();
                            tvUserMessage.setText(userMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastShort(this, getResources().getString(R.string.error_init));
                    }
                }
            }
        } catch (Exception e) {
            // a failure here skips the user related data below
            e.printStackTrace();
            showToastShort(this, getResources().getString(R.string.error_init));
            return;
        }

        try {
            // part 2: user related data
            if (obj.get("uid") != null) {
                sharedPreferencesHelper.setUserId(obj.get("uid").getAsString());
            }
            if (obj.get("email") != null) {
                sharedPreferencesHelper.setUserEmail(obj.get("email").getAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToastShort(this, getResources().getString(R.string.error_init));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBtnStartBusinessData: {
                Intent intentBusInfo = new Intent(MenuActivity.this, BusInfoActivity.class);
                // Request codes 111, 222 and 333 must match the branches in onActivityResult,
                // which decide whether to refresh.
                startActivityForResult(intentBusInfo, 111);
                break;
            }
            case R.id.llBtnStartOwnerData: {
                Intent intentOwnerInfo = new Intent(MenuActivity.this, OwnerInfoActivity.class);
                startActivityForResult(intentOwnerInfo, 222);
                break;
            }
            case R.id.llBtnCheckPulling: {
                // Taps are ignored unless both stored step flags are "1". The loading overlay
                // shown before the asynchronous pulling check is hidden at the end of the callback
                // for every result.
                if (sharedPreferencesHelper.getBusinessInformation().equals("1") && sharedPreferencesHelper.getOwnerInformation().equals("1")) {
                    if (CheckInternetClass.checkConnection(MenuActivity.this)) {
                        showLoading();
                        PullingClass.isPulled(MenuActivity.this, sharedPreferencesHelper, (resultIsPulled, resultIsPulledError) -> {
                            // "OK" opens the bank step locally and then refreshes from the server,
                            // whose parseUserData pass can override that state. An error with a
                            // message locks the step and shows the server text, or a generic text
                            // when it is empty. Any other result only shows a dialog, with no
                            // refresh.
                            switch (resultIsPulled) {
                                case "OK": {
                                    llBtnStartBankAggregation.setEnabled(true);
                                    imgBtnStartBankAggregation.setImageDrawable(null);
                                    tvNeedCheckText.setVisibility(View.GONE);
                                    llBtnCheckPulling.setVisibility(View.GONE);
                                    getCompletedSteps(true);
                                    break;
                                }
                                case "ERROR WITH MESSAGE": {
                                    llBtnStartBankAggregation.setEnabled(false);
                                    imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                    if (resultIsPulledError.isEmpty()) {
                                        showErrorAlertDialog(this, getResources().getString(R.string.error_try_later));
                                    } else {
                                        showErrorAlertDialog(this, "Error: " + resultIsPulledError);
                                    }
                                    getCompletedSteps(true);
                                    break;
                                }
                                default: {
                                    showErrorAlertDialog(this, getResources().getString(R.string.error_try_later));
                                    break;
                                }
                            }
                            hideLoading();
                        });
                    } else {
                        showToastShort(MenuActivity.this, getResources().getString(R.string.check_internet));
                    }
                }
                break;
            }
            case R.id.llBtnStartBankAggregation: {
                // The bank screen is gated by the same pulling check on every tap, so an enabled
                // button alone does not open it. Only an "OK" result starts the aggregation
                // activity with request code 333.
                if (sharedPreferencesHelper.getBusinessInformation().equals("1") && sharedPreferencesHelper.getOwnerInformation().equals("1")) {
                    if (CheckInternetClass.checkConnection(MenuActivity.this)) {
                        showLoading();
                        PullingClass.isPulled(MenuActivity.this, sharedPreferencesHelper, (resultIsPulled, resultIsPulledError) -> {
                            switch (resultIsPulled) {
                                case "OK": {
                                    // go to bank aggregation screen
                                    Intent intentBankAggregation = new Intent(MenuActivity.this, FinicitySDKActivity.class);
                                    startActivityForResult(intentBankAggregation, 333);
                                    break;
                                }
                                // Failure handling matches the check-pulling button: lock the
                                // step, show the error and refresh from the server.
                                case "ERROR WITH MESSAGE": {
                                    llBtnStartBankAggregation.setEnabled(false);
                                    imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                    if (resultIsPulledError.isEmpty()) {
                                        showErrorAlertDialog(this, getResources().getString(R.string.error_try_later));
                                    } else {
                                        showErrorAlertDialog(this, "Error: " + resultIsPulledError);
                                    }
                                    getCompletedSteps(true);
                                    break;
                                }
                                default: {
                                    showErrorAlertDialog(this, getResources().getString(R.string.error_try_later));
                                    break;
                                }
                            }
                            hideLoading();
                        });
                    } else {
                        showToastShort(MenuActivity.this, getResources().getString(R.string.check_internet));
                    }
                }
                break;
            }
            case R.id.btnCloseAccount: {
                // Closing an account needs explicit confirmation. The request itself is sent in
                // closeAccount.
                showCloseAccountDialog();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle the result after a short delay
        Handler handler = new Handler();
        // The result is handled 1000 ms later through a Handler on the current thread. Only
        // RESULT_OK results are examined, and each known request code refreshes only when the
        // returned intent carries its own boolean flag set to true.
        handler.postDelayed(() -> {
            if (resultCode == RESULT_OK) {
                // callback from bus info activity
                if (requestCode == 111) {
                    if (data.getBooleanExtra("needUpdateUserUIAfterBusInfo", false)) {
                        getCompletedSteps(true);
                    }
                }

                // callback from owner info activity
                else if (requestCode == 222) {
                    if (data.getBooleanExtra("needUpdateUserUIAfterOwnerInfo", false)) {
                        getCompletedSteps(true);
                    }
                }

                // callback from bank aggregation activity
                else if (requestCode == 333) {
                    if (data.getBooleanExtra("needUpdateUserUIAfterBankAgg", false)) {
                        getCompletedSteps(true);
                    }
                }

                else {
                    // Request codes this screen did not start are passed to the base class, but
                    // only inside the delayed RESULT_OK path.
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }, 1000L);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is replaced by the logout confirmation.
        showLogoutDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.logout) {
            showLogoutDialog();
        }
        // Returning true marks every menu selection as handled, including items other than logout.
        return true;
    }

    /**
     * Unlike closeAccount, choosing Yes here only starts LoginActivity and does not clear stored
     * app data.
     */
    private void showLogoutDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MenuActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setMessage("Are you sure you want to logout?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialog, which) -> {
                    Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        android.app.AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void initUI() {
        imgDone = ContextCompat.getDrawable(this, R.drawable.ic_done_50);
        // The fixed 50 by 50 bounds apply to any use of the drawable that relies on its bounds,
        // such as compound drawables.
        imgDone.setBounds(0, 0, 50, 50);
        imgLock = ContextCompat.getDrawable(this, R.drawable.ic_lock_50);
        imgLock.setBounds(0, 0, 50, 50);

        swipeRefreshLayoutMenu = findViewById(R.id.swipeRefreshLayoutMenu);

        swipeRefreshLayoutMenu.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // With no app id, or an id of "0", there is nothing to fetch, so the spinner is stopped at
        // once. Otherwise the refresh runs without the loading overlay, because the swipe spinner
        // already shows progress and every callback path stops it.
        swipeRefreshLayoutMenu.setOnRefreshListener(() -> {
            if (sharedPreferencesHelper.getAppId().isEmpty() || sharedPreferencesHelper.getAppId().equals("0")) {
                swipeRefreshLayoutMenu.setRefreshing(false);
            } else {
                getCompletedSteps(false);
            }
        });

        userStatusView = findViewById(R.id.userStatusView);

        tvUserStatus = findViewById(R.id.tvUserStatus);
        tvUserMessage = findViewById(R.id.tvUserMessage);

        imgBtnStartBusinessData = findViewById(R.id.imgBtnStartBusinessData);
        imgBtnStartOwnerData = findViewById(R.id.imgBtnStartOwnerData);
        imgBtnStartBankAggregation = findViewById(R.id.imgBtnStartBankAggregation);

        llBtnStartBusinessData = findViewById(R.id.llBtnStartBusinessData);
        llBtnStartBusinessData.setOnClickListener(this);
        llBtnStartOwnerData = findViewById(R.id.llBtnStartOwnerData);
        llBtnStartOwnerData.setOnClickListener(this);

        tvNeedCheckText = findViewById(R.id.tvNeedCheckText);
        llBtnCheckPulling = findViewById(R.id.llBtnCheckPulling);
        llBtnCheckPulling.setOnClickListener(this);

        llBtnStartBankAggregation = findViewById(R.id.llBtnStartBankAggregation);
        llBtnStartBankAggregation.setOnClickListener(this);

        btnCloseAccount = findViewById(R.id.btnCloseAccount);
        btnCloseAccount.setOnClickListener(this);
    }

    /**
     * The baseline for every parse: editing allowed, status hidden, and business, owner and bank
     * steps locked and disabled, with the pulling prompt hidden. The close-account button and the
     * user message are left as they are.
     */
    private void resetUI() {
        sharedPreferencesHelper.setIsEditable(true);

        userStatusView.setVisibility(View.GONE);

        imgBtnStartBusinessData.setImageDrawable(imgLock);
        llBtnStartBusinessData.setEnabled(false);
        imgBtnStartOwnerData.setImageDrawable(imgLock);
        llBtnStartOwnerData.setEnabled(false);

        tvNeedCheckText.setVisibility(View.GONE);
        llBtnCheckPulling.setVisibility(View.GONE);

        imgBtnStartBankAggregation.setImageDrawable(imgLock);
        llBtnStartBankAggregation.setEnabled(false);
    }

    /**
     * Pass true for the loading overlay when called from taps or activity results, and false from
     * swipe-to-refresh. The request is the base default request plus the stored app_id.
     */
    private void getCompletedSteps(boolean needToShowLoading) {
        if (needToShowLoading) {
            showLoading();
        }

        JsonObject jsonObjectRequest = createDefaultApiRequest();

        //app related params
        jsonObjectRequest.addProperty("app_id", sharedPreferencesHelper.getAppId());

        final Call<JsonObject> completedStepsCall = RestServiceApiHelper.getApiClient().getCompletedSteps(jsonObjectRequest);
        completedStepsCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject resp = response.body();
                    if (resp != null) {
                        // A missing or non-string "status" leaves this empty, which falls through
                        // to the default toast.
                        String status = "";

                        try {
                            status = resp.get("status").getAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        switch (status) {
                            case "SUCCESS": {
                                // The whole reply is parsed as a user payload, so it carries
                                // app_id, completed_steps, completed_status and user_message at
                                // its top level, just like the launch extra.
                                parseUserData(resp);
                                break;
                            }
                            case "ERROR": {
                                ParseErrorHelper.parseError1(MenuActivity.this, resp);
                                break;
                            }
                            default: {
                                showToastShort(MenuActivity.this, getResources().getString(R.string.error_try_later));
                                break;
                            }
                        }

                        hideLoading();
                    } else {
                        hideLoading();
                        showToastShort(MenuActivity.this, getResources().getString(R.string.error_try_later));
                    }
                } else {
                    hideLoading();
                    // HTTP error responses are passed whole to the error helper. Replies with a
                    // body but status ERROR go to parseError1 instead.
                    ParseErrorHelper.parseError2(MenuActivity.this, response);
                }
                // Runs on every onResponse path, and onFailure does the same, so the swipe spinner
                // stops whatever the outcome.
                swipeRefreshLayoutMenu.setRefreshing(false);
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                t.printStackTrace();
                swipeRefreshLayoutMenu.setRefreshing(false);
                hideLoading();
                showToastShort(MenuActivity.this, getResources().getString(R.string.error_try_later));
            }
        });
    }

    private void showCloseAccountDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MenuActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setMessage("Are you sure you want to close your account?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialog, which) -> closeAccount())
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        android.app.AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Sends the stored app_id to the close-account endpoint. Only a body with status "OK" clears
     * cached app data and opens the login screen. ERROR bodies, other statuses, empty bodies and
     * failures leave the user on this screen with an error.
     */
    private void closeAccount() {
        showLoading();

        JsonObject jsonObjectRequest = createDefaultApiRequest();

        //app related params
        jsonObjectRequest.addProperty("app_id", sharedPreferencesHelper.getAppId());

        final Call<JsonObject> closeAccountCall = RestServiceApiHelper.getApiClient().closeAccount(jsonObjectRequest);
        closeAccountCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject resp = response.body();
                    if (resp != null) {
                        /*
                        {"status":"OK"}
                        */

                        String resultStatus = "";

                        try {
                            resultStatus = resp.get("status").getAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        switch (resultStatus) {
                            case "OK": {
                                // Cached data is cleared before starting LoginActivity, so the
                                // login screen starts without the closed account's stored values.
                                sharedPreferencesHelper.clearAppCacheData();
                                startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                                break;
                            }
                            case "ERROR": {
                                ParseErrorHelper.parseError1(MenuActivity.this, resp);
                                break;
                            }
                            default: {
                                showToastShort(MenuActivity.this, getResources().getString(R.string.error_try_later));
                                break;
                            }
                        }

                        hideLoading();
                    } else {
                        hideLoading();
                        showToastShort(MenuActivity.this, getResources().getString(R.string.error_try_later));
                    }
                } else {
                    hideLoading();
                    ParseErrorHelper.parseError2(MenuActivity.this, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                t.printStackTrace();
                hideLoading();
                showToastShort(MenuActivity.this, getResources().getString(R.string.error_try_later));
            }
        });
    }
}
