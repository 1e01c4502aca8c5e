/*
 * Shows the loan application's step menu (business data, owner data, a pulling check and bank
 * aggregation) and locks, unlocks or marks each step done from a user-data JSON object. The first
 * object comes as the "userDataJson" intent extra in onCreate. Later ones come from the
 * completed-steps API in getCompletedSteps, which onResume calls when another screen has raised
 * its refresh flag. parseUserData always calls resetUI first, so every step starts locked and is
 * unlocked only by keys present in the JSON. Progress is shared with other screens through static
 * ConstantsClass fields, which logout resets to their starting values.
 */
package com.caldatra.eprodigyfunding.newLogic2019;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.newLogic2019.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.newLogic2019.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.newLogic2019.others.CheckInternetClass;
import com.caldatra.eprodigyfunding.newLogic2019.others.ConstantsClass;
import com.caldatra.eprodigyfunding.newLogic2019.others.ShowUseLoginFingerprintPopup;
import com.caldatra.eprodigyfunding.ui.activity.Step2Activity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skydoves.elasticviews.ElasticLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Icons beside each step button; each shows imgDone, imgLock or no image (step open) as
     * parseUserData decides.
     */
    private ImageView imgBtnStartBusinessData, imgBtnStartOwnerData, imgBtnStartBankAggregation;
    /**
     * Clickable step rows; their enabled flag, together with the matching icon, is the step state
     * set by resetUI and parseUserData.
     */
    private ElasticLayout llBtnStartBusinessData, llBtnStartOwnerData,
            llBtnCheckPulling, llBtnStartBankAggregation;
    /**
     * Container for the server-side application status, hidden unless completed_status holds a
     * known non-empty value.
     */
    private LinearLayout userStatusView;

    /**
     * One dialog instance shared by the pulling checks and getCompletedSteps, so a dismiss from
     * one path hides it for the other too.
     */
    private ProgressDialog progressDialog;
    /**
     * Loaded once in initUI and reused for all three icon views.
     */
    private Drawable imgDone, imgLock;
    /**
     * tvNeedCheckText is shown and hidden together with llBtnCheckPulling.
     */
    private TextView tvUserStatus, tvUserMessage, tvNeedCheckText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because initUI looks up every view in it.
        setContentView(R.layout.activity_menu);

        Toolbar toolbar = findViewById(R.id.toolbarMenu);
        setSupportActionBar(toolbar);

        // initUI must run before parseUserData, since resetUI and parseUserData use the views and
        // drawables it assigns.
        initUI();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);


        // Any failure reading or parsing the extra is only printed, so the buttons keep the state
        // the layout gives them.
        try {
            JsonObject userDataJson = new JsonParser().parse(getIntent().getStringExtra("userDataJson")).getAsJsonObject();


            // The step states on first display come from the login or registration response passed
            // in the intent, with no network call.
            parseUserData(userDataJson);
        } catch (Exception e){
            e.printStackTrace();
        }

        //Don't show the start tips again
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written on every menu opening, so after the first visit the stored value is
        // always "NO".
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ConstantsClass.KEY_SHOW_START_TIPS, "NO");
        editor.apply();

        //Show popup to USE Fingerprint instead of Password to login
        if(ConstantsClass.isFingerGood && !ConstantsClass.isDeviceRooted) {   //Device supports fingerprints & Device is not Rooted

            // The fingerprint offer is skipped only when ConstantsClass.isAfterRegistration is
            // set, and otherwise appears on every creation of this screen.
            if(!ConstantsClass.isAfterRegistration){   //If user didn`t just registered
                ShowUseLoginFingerprintPopup.showUseLoginFingerprintPopup(this);
                ConstantsClass.isAfterRegistration = false;
            }

        }
    }




    /**
     * Applies one user-data object to the UI and to ConstantsClass. The same keys are read from
     * the intent extra and from the completed-steps response. The outer try returns early on
     * failure and skips saving uid and email. The inner try only shows a toast, so uid and email
     * are still saved.
     */
    private void parseUserData(JsonObject userDataJson){
        // Starts from an all-locked state, so any step whose key is missing from the JSON stays
        // locked and disabled.
        resetUI();

        try{
            // Without app_id, only resetUI has any effect on the buttons, leaving every step
            // locked, before uid and email are saved.
            if(userDataJson.get("app_id") != null){
                //If app exist
                if(userDataJson.get("app_id").getAsString() != null && !userDataJson.get("app_id").getAsString().equals(""))
                    ConstantsClass.appId = userDataJson.get("app_id").getAsString();


                // An empty app_id leaves the previous ConstantsClass.appId in place. When that
                // value is "0", only the business data step is opened and every other step stays
                // locked.
                if(!ConstantsClass.appId.equals("0")){
                    //Get Completed steps details:
                    try{
                        // The empty defaults make every later equals("1") or equals("0") test
                        // false when a key is absent. For example, a missing pulling_information
                        // takes the not-pulled branches below.
                        String businessInformation = "", ownerInformation = "", statusStep1 = "", statusStep2 = "", userStatus;

                        if(userDataJson.get("completed_steps") != null){

                            // Each step flag is read as a string; "1" marks the step done, and
                            // other values leave it open but enabled.
                            JsonObject completed_steps = userDataJson.get("completed_steps").getAsJsonObject();
                            if(completed_steps.get("business_information") != null){
                                businessInformation = completed_steps.get("business_information").getAsString();
                                // Stored globally because the pulling and bank-aggregation clicks,
                                // and later calls here, test both flags through ConstantsClass.
                                ConstantsClass.businessInformation = businessInformation;
                                llBtnStartBusinessData.setEnabled(true);

                                if(businessInformation.equals("1"))
                                    imgBtnStartBusinessData.setImageDrawable(imgDone);
                                else
                                    imgBtnStartBusinessData.setImageDrawable(null);
                            }

                            if(completed_steps.get("owner_information") != null){
                                ownerInformation = completed_steps.get("owner_information").getAsString();
                                ConstantsClass.ownerInformation = ownerInformation;
                                llBtnStartOwnerData.setEnabled(true);

                                if(ownerInformation.equals("1"))
                                    imgBtnStartOwnerData.setImageDrawable(imgDone);
                                else
                                    imgBtnStartOwnerData.setImageDrawable(null);
                            }

                            if(completed_steps.get("pulling_information") != null)
                                statusStep1 = completed_steps.get("pulling_information").getAsString();

                            // financial_review first disables bank aggregation. When it is "1",
                            // the icon shows done and isEditable becomes false; otherwise it shows
                            // a lock and isEditable becomes true. The completed_status branches
                            // below may still re-enable the button.
                            if(completed_steps.get("financial_review") != null){
                                statusStep2 = completed_steps.get("financial_review").getAsString();
                                llBtnStartBankAggregation.setEnabled(false);

                                if(statusStep2.equals("1")){
                                    imgBtnStartBankAggregation.setImageDrawable(imgDone);
                                    ConstantsClass.isEditable = false;
                                } else {
                                    imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                    ConstantsClass.isEditable = true;
                                }
                            }
                        }



                        // If completed_status is absent, the bank aggregation button keeps the
                        // state set from financial_review.
                        if(userDataJson.get("completed_status") != null){
                            userStatus = userDataJson.get("completed_status").getAsString();
                            if(userStatus.equals("")){  //Status is not defined yet
                                userStatusView.setVisibility(View.GONE);


                                // Empty status with pulling done: financial_review "0" opens bank
                                // aggregation and "1" marks it done. Any other value leaves the
                                // earlier state, and the pulling check is hidden either way.
                                if(statusStep1.equals("1")){
                                    if(statusStep2.equals("0")){
                                        llBtnStartBankAggregation.setEnabled(true);
                                        imgBtnStartBankAggregation.setImageDrawable(null);
                                    } else if(statusStep2.equals("1")){
                                        llBtnStartBankAggregation.setEnabled(false);
                                        imgBtnStartBankAggregation.setImageDrawable(imgDone);
                                        ConstantsClass.isEditable = false;
                                    }

                                    tvNeedCheckText.setVisibility(View.GONE);
                                    llBtnCheckPulling.setVisibility(View.GONE);

                                } else {    //!statusStep1.equals("1")  //Pulling wasn`t made

                                    llBtnStartBankAggregation.setEnabled(false);
                                    imgBtnStartBankAggregation.setImageDrawable(imgLock);

                                    // The pulling check is offered only when both info steps are
                                    // "1". These are the ConstantsClass values, which may have
                                    // been set by an earlier call when this JSON lacks those keys.
                                    if(ConstantsClass.businessInformation.equals("1") && ConstantsClass.ownerInformation.equals("1")){
                                        tvNeedCheckText.setVisibility(View.VISIBLE);
                                        llBtnCheckPulling.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {    //UserStatus is defined
                                userStatusView.setVisibility(View.VISIBLE);

                                // Each status label is made by replacing the word in this template
                                // and wrapping it in a font tag. For example, "decline" turns
                                // "Status: Approved" into "Status: Decline", then into "Status:
                                // <font color='#EE0000'>Decline</font>", which Html.fromHtml
                                // renders in red.
                                String defaultTextStatus = "Status: Approved";
                                switch (userStatus){
                                    case "approved":
                                        defaultTextStatus = defaultTextStatus.replace("Approved", "<font color='#8dc73f'>Approved</font>");
                                        tvUserStatus.setText(Html.fromHtml(defaultTextStatus));
                                        // An approved application sets isEditable to false, but
                                        // this case leaves the bank aggregation button and pulling
                                        // check as earlier code set them.
                                        ConstantsClass.isEditable = false;
                                        break;

                                    case "decline":
                                        defaultTextStatus = defaultTextStatus.replace("Approved", "Decline");

                                        defaultTextStatus = defaultTextStatus.replace("Decline", "<font color='#EE0000'>Decline</font>");   //Red color

                                        tvUserStatus.setText(Html.fromHtml(defaultTextStatus));


                                        // For a declined application, bank aggregation is never
                                        // enabled. After a pulling check, the icon shows lock for
                                        // "0" and done for "1"; any other financial_review value
                                        // keeps the earlier icon.
                                        if(statusStep1.equals("1")){
                                            if(statusStep2.equals("0")){
                                                imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                            } else if(statusStep2.equals("1")){
                                                imgBtnStartBankAggregation.setImageDrawable(imgDone);
                                                ConstantsClass.isEditable = false;
                                            }

                                            llBtnStartBankAggregation.setEnabled(false);

                                            tvNeedCheckText.setVisibility(View.GONE);
                                            llBtnCheckPulling.setVisibility(View.GONE);
                                        } else {    //!statusStep1.equals("1")
                                            llBtnStartBankAggregation.setEnabled(false);
                                            imgBtnStartBankAggregation.setImageDrawable(imgLock);

                                            if(ConstantsClass.businessInformation.equals("1") && ConstantsClass.ownerInformation.equals("1")){
                                                tvNeedCheckText.setVisibility(View.VISIBLE);
                                                llBtnCheckPulling.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        break;

                                    case "referer":
                                        defaultTextStatus = defaultTextStatus.replace("Approved", "Referer");

                                        defaultTextStatus = defaultTextStatus.replace("Referer", "<font color='#C48120'>Referer</font>");      //Orange color

                                        tvUserStatus.setText(Html.fromHtml(defaultTextStatus));

                                        // Referer handling matches decline except for the label
                                        // and its orange color.
                                        if(statusStep1.equals("1")){
                                            if(statusStep2.equals("0")){
                                                imgBtnStartBankAggregation.setImageDrawable(imgLock);
                                            } else if(statusStep2.equals("1")){
                                                imgBtnStartBankAggregation.setImageDrawable(imgDone);
                                                ConstantsClass.isEditable = false;
                                            }

                                            llBtnStartBankAggregation.setEnabled(false);

                                            tvNeedCheckText.setVisibility(View.GONE);
                                            llBtnCheckPulling.setVisibility(View.GONE);
                                        } else {    //!statusStep1.equals("1")
                                            llBtnStartBankAggregation.setEnabled(false);
                                            imgBtnStartBankAggregation.setImageDrawable(imgLock);

                                            if(ConstantsClass.businessInformation.equals("1") && ConstantsClass.ownerInformation.equals("1")){
                                                tvNeedCheckText.setVisibility(View.VISIBLE);
                                                llBtnCheckPulling.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        break;

                                    // An unknown status hides the status view and keeps the button
                                    // states derived from completed_steps.
                                    default:
                                        userStatusView.setVisibility(View.GONE);

                                }


                            }
                        }


                        // The message is set only when the key exists, so a missing key keeps the
                        // previous text.
                        if(userDataJson.get("user_message") != null) {
                            String userMessage = userDataJson.get("user_message").getAsString();
                            tvUserMessage.setText(userMessage);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        // Inner failures show this toast but fall through, so uid and email below
                        // are still saved.
                        Toast.makeText(MenuActivity.this, getResources().getString(R.string.error_init), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    imgBtnStartBusinessData.setImageDrawable(null);
                    llBtnStartBusinessData.setEnabled(true);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.error_init), Toast.LENGTH_SHORT).show();
            // Returning here skips the uid and email save below.
            return;
        }



        //Save uid and mail
        try{
            // Kept in ConstantsClass so later screens can read them; logout resets them to "0" and
            // "".
            if(userDataJson.get("uid") != null)
                ConstantsClass.userId = userDataJson.get("uid").getAsString();

            if(userDataJson.get("email") != null)
                ConstantsClass.userEmail = userDataJson.get("email").getAsString();
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.error_init), Toast.LENGTH_SHORT).show();
        }
    }




    @Override
    public void onClick(View v) {
        // Business and owner rows open their forms directly. The other two rows do nothing unless
        // both info flags in ConstantsClass are "1", and they toast when there is no connection.
        switch (v.getId()) {
            case R.id.llBtnStartBusinessData:
                startActivity(new Intent(MenuActivity.this, BusInfoActivity.class));
                break;

            case R.id.llBtnStartOwnerData:
                startActivity(new Intent(MenuActivity.this, OwnerInfoActivity.class));
                break;

            case R.id.llBtnCheckPulling:
                if(ConstantsClass.businessInformation.equals("1") && ConstantsClass.ownerInformation.equals("1")){
                    if(CheckInternetClass.checkConnection(this)){
                        progressDialog.show();

                        // The callback receives a result code and message. "OK" unlocks bank
                        // aggregation, hides the check, then refreshes from the server. "ERROR
                        // WITH MESSAGE" locks it, shows the message (or a generic one if empty)
                        // and refreshes. Any other code only shows the generic error.
                        PullingClass.isPulled((res, message) -> {
                            switch (res) {
                                case "OK":
                                    llBtnStartBankAggregation.setEnabled(true);
                                    imgBtnStartBankAggregation.setImageDrawable(null);

                                    tvNeedCheckText.setVisibility(View.GONE);
                                    llBtnCheckPulling.setVisibility(View.GONE);


                                    // getCompletedSteps shows progressDialog again, and the
                                    // dismiss after this switch then hides that same dialog.
                                    getCompletedSteps();

                                    break;

                                case "ERROR WITH MESSAGE":

                                    llBtnStartBankAggregation.setEnabled(false);
                                    imgBtnStartBankAggregation.setImageDrawable(imgLock);

                                    if (message.equals(""))
                                        PullingClass.showPullingErrorMessageDialog(this, getResources().getString(R.string.error_try_later));
                                    else
                                        PullingClass.showPullingErrorMessageDialog(this, "Error: " + message);


                                    getCompletedSteps();


                                    break;

                                default:
                                    PullingClass.showPullingErrorMessageDialog(this, getResources().getString(R.string.error_try_later));
                                    break;
                            }

                            progressDialog.dismiss();
                        });
                    } else {
                        Toast.makeText(MenuActivity.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.llBtnStartBankAggregation:
                if(ConstantsClass.businessInformation.equals("1") && ConstantsClass.ownerInformation.equals("1")){
                    if(CheckInternetClass.checkConnection(this)){
                        progressDialog.show();

                        // The pulling state is checked again before every entry to Step2Activity,
                        // so bank aggregation opens only when the check returns "OK" at click
                        // time.
                        PullingClass.isPulled((res, message) -> {
                            switch (res) {
                                case "OK":

                                    //Go to Step2
                                    startActivity(new Intent(MenuActivity.this, Step2Activity.class));
                                    break;

                                case "ERROR WITH MESSAGE":

                                    llBtnStartBankAggregation.setEnabled(false);
                                    imgBtnStartBankAggregation.setImageDrawable(imgLock);

                                    if (message.equals(""))
                                        PullingClass.showPullingErrorMessageDialog(this, getResources().getString(R.string.error_try_later));
                                    else
                                        PullingClass.showPullingErrorMessageDialog(this, "Error: " + message);


                                    // Refreshes so the lock shown here is replaced by whatever
                                    // state the server now reports.
                                    getCompletedSteps();


                                    break;

                                // Unknown result codes change no button state and only show the
                                // generic error dialog.
                                default:
                                    PullingClass.showPullingErrorMessageDialog(this, getResources().getString(R.string.error_try_later));
                                    break;
                            }

                            progressDialog.dismiss();
                        });
                    } else {
                        Toast.makeText(MenuActivity.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }




    //Catch phone back button click
    @Override
    public void onBackPressed() {
        // Back asks to log out instead of leaving the menu, so the only way out through this
        // control is the logout dialog.
        showLogoutDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Instantiate the menu XML files into Menu Objects
        MenuInflater inflater = getMenuInflater();
        // Returning true makes the inflated logout item visible in the toolbar.
        inflater.inflate(R.menu.menu_logout, menu);

        //For Toolbar
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.logout) {
            showLogoutDialog();
        }
        // Every item is reported as handled, including ids other than logout.
        return true;
    }

    /**
     * Builds the logout confirmation used by both the back button and the toolbar item.
     */
    private void showLogoutDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage("Are you sure you want to logout?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialog, id) -> {
                    //LOGOUT
                    ConstantsClass.appId = "0";
                    ConstantsClass.userId = "0";
                    ConstantsClass.userEmail = "";
                    ConstantsClass.businessInformation = "0";
                    ConstantsClass.ownerInformation = "0";
                    ConstantsClass.isEditable = true;

                    BusInfoActivity.needUpdateUserUIAfterBusInfo = false;
                    OwnerInfoActivity.needUpdateUserUIAfterOwnerInfo = false;
                    Step2Activity.needUpdateUserUIAfterBankAgg = false;
                    ConstantsClass.isAfterRegistration = false;



                    // Login is started on top of this activity; nothing in this handler finishes
                    // the menu.
                    startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        // Cancel only closes the dialog and leaves all state unchanged.
        builder.create().show();
    }




    private void initUI(){
        imgDone = ContextCompat.getDrawable(this,R.drawable.ic_done_50);
        // Both icons get fixed 50 by 50 bounds once here, and the same Drawable objects are then
        // set on several image views.
        imgDone.setBounds(0, 0, 50, 50);

        imgLock = ContextCompat.getDrawable(this, R.drawable.ic_lock_50);
        imgLock.setBounds(0, 0, 50, 50);

        userStatusView = findViewById(R.id.userStatusView);
        tvUserStatus = findViewById(R.id.tvUserStatus);
        tvUserMessage = findViewById(R.id.tvUserMessage);

        imgBtnStartBusinessData = findViewById(R.id.imgBtnStartBusinessData);
        imgBtnStartOwnerData = findViewById(R.id.imgBtnStartOwnerData);
        imgBtnStartBankAggregation = findViewById(R.id.imgBtnStartBankAggregation);

        llBtnStartBusinessData = findViewById(R.id.llBtnStartBusinessData);
        // All four step rows share this activity's onClick, which dispatches on the view id.
        llBtnStartBusinessData.setOnClickListener(this);

        llBtnStartOwnerData = findViewById(R.id.llBtnStartOwnerData);
        llBtnStartOwnerData.setOnClickListener(this);

        tvNeedCheckText = findViewById(R.id.tvNeedCheckText);
        llBtnCheckPulling = findViewById(R.id.llBtnCheckPulling);
        llBtnCheckPulling.setOnClickListener(this);

        llBtnStartBankAggregation = findViewById(R.id.llBtnStartBankAggregation);
        llBtnStartBankAggregation.setOnClickListener(this);
    }

    /**
     * Puts every step into the locked, disabled state and sets isEditable to true. parseUserData
     * depends on this so that steps are unlocked only by keys present in the JSON.
     */
    private void resetUI(){
        ConstantsClass.isEditable = true;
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




    @Override
    protected void onResume() {
        super.onResume();

        // BusInfoActivity, OwnerInfoActivity and Step2Activity set these static flags after
        // saving. Any one of them set triggers a single server refresh.
        if(BusInfoActivity.needUpdateUserUIAfterBusInfo || OwnerInfoActivity.needUpdateUserUIAfterOwnerInfo
                || Step2Activity.needUpdateUserUIAfterBankAgg) {
            if(CheckInternetClass.checkConnection(this))
                getCompletedSteps();    //To update the UI
            else
                Toast.makeText(MenuActivity.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }


        // The flags are cleared even when the refresh was skipped for lack of connection, so a
        // later resume will not retry it.
        BusInfoActivity.needUpdateUserUIAfterBusInfo = false;
        OwnerInfoActivity.needUpdateUserUIAfterOwnerInfo = false;
        Step2Activity.needUpdateUserUIAfterBankAgg = false;
    }




    /**
     * Posts token, company and the current appId to the completed-steps endpoint. Retrofit runs
     * the request asynchronously, so results arrive later in the callback, where the response goes
     * through the same parseUserData as the intent data. progressDialog is shown here and
     * dismissed on each path of both callbacks.
     */
    private void getCompletedSteps(){
        progressDialog.show();

        JsonObject getUserDataRequest = new JsonObject();
        getUserDataRequest.addProperty("token", ConstantsClass.prodToken);
        getUserDataRequest.addProperty("company", ConstantsClass.prodCompany);
        getUserDataRequest.addProperty("app_id", ConstantsClass.appId);

        RestServiceApiHelper.getApiClient().getCompletedSteps(getUserDataRequest).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(response.isSuccessful()){

                    JsonObject getUserDataResponse = response.body();
                    if(getUserDataResponse != null) {
                        String status = "";
                        try{
                            // A missing or non-string status leaves it empty, which reaches the
                            // default branch and its generic toast.
                            status = getUserDataResponse.get("status").getAsString();
                        } catch (Exception e) { e.printStackTrace(); }

                        switch (status) {
                            case "ERROR":
                                // Server-reported errors are shown by ParseErrorHelper, and the UI
                                // keeps its current state.
                                ParseErrorHelper.parseError1(MenuActivity.this, getUserDataResponse);
                            break;

                            case "SUCCESS":
                                try{
                                    // parseUserData handles its own errors with toasts, so this
                                    // catch covers only failures that escape them.
                                    parseUserData(getUserDataResponse);

                                } catch (Exception ex){
                                    ex.printStackTrace();
                                    Toast.makeText(MenuActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                                }
                            break;

                            default:
                                //Unexpected error
                                Toast.makeText(MenuActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                            break;
                        }

                        progressDialog.dismiss();
                    } else {    //getUserDataResponse == null
                        progressDialog.dismiss();
                        Toast.makeText(MenuActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
                    }
                }  else {   //----ERROR RESULT CODE HANDLING
                    // Non-success HTTP codes go to parseError2 with the raw response and leave the
                    // UI unchanged.
                    ParseErrorHelper.parseError2(MenuActivity.this, response);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures only dismiss the dialog and show the generic
                // error, with no retry.
                t.printStackTrace();

                progressDialog.dismiss();
                Toast.makeText(MenuActivity.this, getResources().getString(R.string.error_try_later), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
