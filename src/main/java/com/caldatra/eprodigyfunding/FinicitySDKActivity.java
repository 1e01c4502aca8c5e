/*
 * Lets the user link a bank account through the Connect SDK and then shows the server's decision
 * on that link. Tapping start calls getConnectUrl, which asks the backend for a Connect link and
 * passes it to connectToSDK. When the SDK reports a finished session, getAggregationResults
 * fetches the decision and shows it. A referred result reveals an appeal box whose button calls
 * sendAppeal. Each request is built from createDefaultApiRequest plus the stored app id, and all
 * three requests write into the same view fields declared below.
 */
package com.caldatra.eprodigyfunding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.caldatra.eprodigyfunding.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.others.BaseActivity;
import com.caldatra.eprodigyfunding.others.CheckInternetClass;
import com.caldatra.eprodigyfunding.others.HideKeyboardHelper;
import com.caldatra.eprodigyfunding.others.Html2Text;
import com.caldatra.eprodigyfunding.others.view.TextField;
import com.finicity.connect.sdk.Connect;
import com.finicity.connect.sdk.EventHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinicitySDKActivity extends BaseActivity {

    /**
     * Holds the activity as a Context, because inside the anonymous Callback and EventHandler
     * classes below `this` would refer to the callback rather than the activity.
     */
    private final Context context = this;
    /**
     * The first three views make up the start screen, which is hidden for good once the SDK
     * reports done.
     */
    private ImageView imgFinReviewStart;
    private TextView tvFinReviewStart;
    private Button btnFinReviewStart;
    /**
     * Status and message views are filled first by onDone and then overwritten by the aggregation
     * result.
     */
    private TextView tvFinReviewStatus;
    private TextView tvFinReviewMessage;
    /**
     * The appeal box and its button stay hidden until the aggregation status is REFER.
     */
    private LinearLayout llFinReviewAppeal;
    private TextField edtxFinReviewAppeal;
    private Button btnFinReviewAppeal;
    private Button btnFinReviewFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finicity_sdk);

        Toolbar toolbar = findViewById(R.id.toolbarFinicity);
        initToolbar(toolbar, view -> finish(), false);

        imgFinReviewStart = findViewById(R.id.imgFinReviewStart);
        tvFinReviewStart = findViewById(R.id.tvFinReviewStart);
        btnFinReviewStart = findViewById(R.id.btnFinReviewStart);
        // The connectivity check runs before the backend request, so an offline tap only shows a
        // dialog and starts no loading indicator.
        btnFinReviewStart.setOnClickListener(view -> {
            if (CheckInternetClass.checkConnection(context)) {
                getConnectUrl();
            } else {
                showErrorAlertDialog(context, getString(R.string.check_internet));
            }
        });
        tvFinReviewStatus = findViewById(R.id.tvFinReviewStatus);
        tvFinReviewMessage = findViewById(R.id.tvFinReviewMessage);
        llFinReviewAppeal = findViewById(R.id.llFinReviewAppeal);
        edtxFinReviewAppeal = findViewById(R.id.edtxFinReviewAppeal);
        btnFinReviewAppeal = findViewById(R.id.btnFinReviewAppeal);
        btnFinReviewFinish = findViewById(R.id.btnFinReviewFinish);
        // The finish button only becomes visible after the SDK's onDone. It closes the screen with
        // whatever result getAggregationResults has set, or none if no decision came back.
        btnFinReviewFinish.setOnClickListener(view -> {
            finish();
        });

    }

    /**
     * Requests a Connect link from the backend and opens the SDK with it. Every other path ends in
     * a toast, an error dialog, or the error helper.
     */
    private void getConnectUrl() {
        showLoading();

        JsonObject request = createDefaultApiRequest();
        request.addProperty("app_id", sharedPreferencesHelper.getAppId());

        Call<JsonObject> call = RestServiceApiHelper.getApiClient().getCustomerAndLink(request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject responseB = response.body();
                    if (responseB != null) {
                        // Status starts as "" so the switch never gets null. If the body has no
                        // "status" field, get returns null and getAsString throws; that is caught,
                        // status stays "", and the default branch shows the generic toast.
                        String status = "";
                        try {
                            status = responseB.get("status").getAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        switch (status) {
                            case "OK":
                                try {
                                    // A missing "link" field throws inside this try and lands in
                                    // the catch, so an absent link and an empty link both end in
                                    // the same toast.
                                    if (!responseB.get("link").getAsString().isEmpty()) {
                                        String link = responseB.get("link").getAsString();
                                        connectToSDK(link);
                                    } else {
                                        showToastShort(context, getString(R.string.error_try_later));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToastShort(context, getString(R.string.error_try_later));
                                }
                                break;
                            case "ERROR":
                                try {
                                    // The server's "messages" array is parsed in two steps. The
                                    // first tries a list of strings joined by newlines, so
                                    // ["A","B"] becomes "A\nB". Null entries are skipped.
                                    JsonArray jsonArray = responseB.get("messages").getAsJsonArray();
                                    StringBuilder messageError = new StringBuilder();

                                    if (jsonArray != null) {
                                        try {
                                            Type listType = new TypeToken<ArrayList<String>>() {}.getType();
                                            ArrayList<String> statuses = gson.fromJson(jsonArray, listType);
                                            for (int i = 0; i < statuses.size(); i++) {
                                                if (statuses.get(i) != null) {
                                                    String message = statuses.get(i);
                                                    if (i == 0) {
                                                        messageError.append(message);
                                                    } else {
                                                        messageError.append("\n");
                                                        messageError.append(message);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Reached when the array holds objects rather than
                                            // strings; each object's "message" value is taken and
                                            // joined with newlines the same way.
                                            e.printStackTrace();

                                            //Parsing for response like: {"status":"ERROR","messages":[{"message":"Required parameter is missing: app_id"}]}
                                            if (jsonArray.get(0).getAsJsonObject() != null) {
                                                for (int i = 0; i < jsonArray.size(); i++) {
                                                    if (jsonArray.get(i).getAsJsonObject() != null) {
                                                        String message = jsonArray.get(i).getAsJsonObject().get("message").getAsString();
                                                        if (i == 0) {
                                                            messageError.append(message);
                                                        } else {
                                                            messageError.append("\n");
                                                            messageError.append(message);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }

                                    // If no message text could be gathered, a short toast appears
                                    // instead of an empty error dialog.
                                    if (messageError.length() > 0) {
                                        showErrorAlertDialog(context, messageError.toString());
                                    } else {
                                        showToastShort(context, getString(R.string.error_try_later));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    showToastShort(context, getString(R.string.error_try_later));
                                }

                                break;
                            default:
                                showToastShort(context, getString(R.string.error_try_later));
                                break;
                        }

                        // Loading is hidden after the switch, so every branch above, including the
                        // one that hands off to the SDK, clears the indicator.
                        hideLoading();
                    } else {
                        hideLoading();
                        showToastShort(context, getString(R.string.error_try_later));
                    }
                } else {
                    hideLoading();
                    // Non-2xx responses are handed to the shared helper, which decides what the
                    // user sees.
                    ParseErrorHelper.parseError2(context, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                hideLoading();
                showToastShort(context, getString(R.string.error_try_later));
            }
        });
    }

    /**
     * Opens the Connect flow with the link from getConnectUrl. The done and error handlers post
     * their work to the UI thread before touching views or showing dialogs.
     */
    private void connectToSDK(String fromUrl) {
        Connect.start(context, fromUrl, new EventHandler() {
            @Override public void onDone(JSONObject eventData) {
                runOnUiThread(() -> {
                    try {
                        String reason = eventData.getString("reason");
                        String code = eventData.getString("code");
                        // Only reason "complete" together with code "200" counts as success, and
                        // both are compared as strings. Any other pair, or a missing key, which
                        // makes getString throw, shows the generic error and leaves the message
                        // empty.
                        if (reason.equals("complete") && code.equals("200")) {
                            tvFinReviewStatus.setText(getString(R.string.agg_success));
                            tvFinReviewMessage.setText(getString(R.string.thanks));
                            // The decision is fetched only on success. A failed session shows only
                            // the error text and the finish button.
                            getAggregationResults();
                        } else {
                            tvFinReviewStatus.setText(getString(R.string.error_try_later));
                            tvFinReviewMessage.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tvFinReviewStatus.setText(getString(R.string.error_try_later));
                        tvFinReviewMessage.setText("");
                    }

                    // The screen switches from the start layout to the result layout whatever the
                    // outcome, so the start button is gone after any done event.
                    imgFinReviewStart.setVisibility(View.GONE);
                    tvFinReviewStart.setVisibility(View.GONE);
                    btnFinReviewStart.setVisibility(View.GONE);
                    tvFinReviewStatus.setVisibility(View.VISIBLE);
                    tvFinReviewMessage.setVisibility(View.VISIBLE);
                    btnFinReviewFinish.setVisibility(View.VISIBLE);
                });
            }

            @Override public void onError(JSONObject eventData) {
                runOnUiThread(() -> {
                    try {
                        String code = eventData.getString("code");
                        // Any other error code, or a missing one, gets the generic message; the
                        // start screen stays visible so the user can tap start again.
                        if (code.equals("10022") || code.equals("10023") || code.equals("10039")) {//Session expired
                            showErrorAlertDialog(context, "Session expired.");
                        } else {
                            showErrorAlertDialog(context, getString(R.string.error_try_later));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorAlertDialog(context, getString(R.string.error_try_later));
                    }
                });
            }
            // Cancel, load, user and route events are ignored, so cancelling leaves the start
            // screen unchanged and ready for another attempt.
            @Override public void onCancel() {

            }

            @Override public void onLoaded() {
            }

            @Override public void onUserEvent(JSONObject eventData) {
            }

            @Override public void onRouteEvent(JSONObject eventData) {
            }

        });
    }

    /**
     * Fetches the decision for the linked account. Failures go to a dialog with a Retry button
     * instead of a toast, so the user can ask again without relinking.
     */
    private void getAggregationResults() {
        showLoadingWithMessage(getString(R.string.loading_msg_wait));

        JsonObject request = createDefaultApiRequest();
        request.addProperty("app_id", sharedPreferencesHelper.getAppId());

        Call<JsonObject> call = RestServiceApiHelper.getApiClient().getAggregationResults(request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject responseB = response.body();
                    if (responseB != null) {
                        String status = "";
                        try {
                            status = responseB.get("status").getAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A missing status leaves the empty default from above, which this check
                        // sends to the retry dialog.
                        if (status != null && !status.isEmpty()) {
                            switch (status) {
                                case "OK":
                                case "REFER":
                                case "DECLINE":
                                    // The three decision statuses share the message handling and
                                    // the result intent after this if-chain. Only the label text
                                    // and color differ, plus the appeal box for REFER.
                                    if (status.equals("OK")) {
                                        String text = "Status: Approved";
                                        String color = "<font color='#8dc73f'>Approved</font>"; //Green
                                        // Wraps just the status word in a font tag so
                                        // Html.fromHtml colors that word alone. "Status: Approved"
                                        // becomes "Status: <font ...>Approved</font>", rendered
                                        // with the prefix in the default color.
                                        text = text.replace("Approved", color);

                                        tvFinReviewStatus.setText(Html.fromHtml(text));
                                    } else if (status.equals("REFER")) {
                                        String text = "Status: Referer";
                                        String color = "<font color='#C48120'>Referer</font>"; //Orange
                                        text = text.replace("Referer", color);

                                        tvFinReviewStatus.setText(Html.fromHtml(text));

                                        llFinReviewAppeal.setVisibility(View.VISIBLE);
                                        btnFinReviewAppeal.setVisibility(View.VISIBLE);
                                        // A new listener replaces the old one on each REFER
                                        // result, so retries don't stack handlers. A blank appeal
                                        // field makes the tap do nothing.
                                        btnFinReviewAppeal.setOnClickListener(v -> {
                                            if (!edtxFinReviewAppeal.getText().toString().isEmpty()) {
                                                HideKeyboardHelper.hideKeyboard(FinicitySDKActivity.this);
                                                edtxFinReviewAppeal.clearFocus();

                                                // The field's text passes through Html2Text before
                                                // it is sent, and the keyboard is hidden and focus
                                                // cleared first so the loading view isn't hidden
                                                // behind the keyboard.
                                                String appealText = Html2Text.html2text(edtxFinReviewAppeal.getText());
                                                sendAppeal(appealText);
                                            }
                                        });
                                    } else {
                                        String text = "Status: Decline";
                                        String color = "<font color='#EE0000'>Decline</font>"; //Red
                                        text = text.replace("Decline", color);

                                        tvFinReviewStatus.setText(Html.fromHtml(text));
                                    }
                                    // A string array of messages replaces the thanks text, joined
                                    // with commas, so ["X","Y"] shows as "X, Y". An empty array
                                    // keeps the thanks text that onDone set.
                                    if (responseB.has("messages") && responseB.get("messages").isJsonArray()) {
                                        JsonElement element = responseB.get("messages");
                                        Type listType = new TypeToken<List<String>>() {}.getType();
                                        List<String> messagesList = new Gson().fromJson(element, listType);

                                        if (messagesList.size() > 0) {
                                            String messages = TextUtils.join(", ", messagesList);
                                            tvFinReviewMessage.setText(messages);
                                        }
                                    }

                                    // The result is set only for the three decision statuses. It
                                    // tells the calling screen to refresh the user's data when
                                    // this activity finishes.
                                    Intent dashboard = new Intent();
                                    dashboard.putExtra("needUpdateUserUIAfterBankAgg", true);
                                    setResult(Activity.RESULT_OK, dashboard);
                                    break;
                                case "ERROR":
                                    // An ERROR body is turned into text by the helper and shown in
                                    // the retry dialog.
                                    showErrorChooseAlertAggregation(ParseErrorHelper.getParsedError1(context, responseB));
                                    break;
                                default:
                                    showErrorChooseAlertAggregation(getString(R.string.error_try_later));
                                    break;
                            }
                        } else {
                            showErrorChooseAlertAggregation(getString(R.string.error_try_later));
                        }

                        // Runs after the switch and its else, so loading is cleared on every path
                        // of a non-null body.
                        hideLoading();
                    } else {
                        hideLoading();
                        showErrorChooseAlertAggregation(getString(R.string.error_try_later));
                    }
                } else {
                    hideLoading();
                    // Non-2xx responses are parsed into text by the helper, so the user sees the
                    // server's reason next to the Retry option.
                    showErrorChooseAlertAggregation(ParseErrorHelper.getParsedError2(context, response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                hideLoading();
                showErrorChooseAlertAggregation(getString(R.string.error_try_later));
            }
        });
    }

    /**
     * Sends the appeal text with the stored app id and user email. It reports back only through
     * toasts and the error helpers, and the status views are left as they are.
     */
    private void sendAppeal(String appeal) {
        showLoading();

            JsonObject request = createDefaultApiRequest();
            request.addProperty("app_id", sharedPreferencesHelper.getAppId());
            request.addProperty("email", sharedPreferencesHelper.getUserEmail());
            request.addProperty("description", appeal);

        Call<JsonObject> call = RestServiceApiHelper.getApiClient().sendAppeal(request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject responseB = response.body();
                    if (responseB != null) {
                        String status = "";
                        try {
                            status = responseB.get("status").getAsString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        switch (status) {
                            case "OK":
                                // The field is cleared only on success, so after a failed send the
                                // user's text stays and can be sent again.
                                edtxFinReviewAppeal.setText("");

                                showToastShort(context, getString(R.string.appeal_sent));
                                break;
                            case "ERROR":
                                // A status of ERROR is passed to the shared parser together with
                                // the full body.
                                ParseErrorHelper.parseError1(context, responseB);
                                break;
                            default:
                                showToastShort(context, getString(R.string.error_try_later));
                                break;
                        }

                        hideLoading();
                    } else {
                        hideLoading();
                        showToastShort(context, getString(R.string.error_try_later));
                    }
                } else {
                    hideLoading();
                    ParseErrorHelper.parseError2(context, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                hideLoading();
                showToastShort(context, getString(R.string.error_try_later));
            }
        });
    }

    /**
     * Shows the aggregation error in a dialog the user must act on, since it cannot be cancelled
     * by tapping outside. Retry calls getAggregationResults again, which may reopen this dialog.
     * Cancel just closes it and leaves the status from onDone on screen.
     */
    private void showErrorChooseAlertAggregation(String errorMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle("Error");
        alertDialogBuilder.setMessage(errorMessage);
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Retry", (dialog, which) -> getAggregationResults())
                .setNegativeButton("Cancel",(dialog, which) -> dialog.cancel());

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
