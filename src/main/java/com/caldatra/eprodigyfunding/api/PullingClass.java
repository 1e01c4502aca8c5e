/*
 * Asks the server whether user data has been pulled for the stored app id and reports the outcome
 * through a two-string callback. The request carries the default fields plus app_id and no header
 * map. Each path through the response handling calls the callback exactly once. The status is OK,
 * ERROR WITH MESSAGE (with text from ParseErrorHelper's getParsedError methods), or ERROR (with an
 * empty message).
 */
package com.caldatra.eprodigyfunding.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.caldatra.eprodigyfunding.others.BaseActivity;
import com.caldatra.eprodigyfunding.others.SharedPreferencesHelper;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PullingClass {

    /**
     * Returns at once after enqueueing the call; the callback runs later from Retrofit, so callers
     * get no result on return.
     */
    public static void isPulled (Context context, SharedPreferencesHelper sharedPreferencesHelper, PullingClassCallback callback) {
        JsonObject request = BaseActivity.createDefaultApiRequest();
        request.addProperty("app_id", sharedPreferencesHelper.getAppId());

        Call<JsonObject> call = RestServiceApiHelper.getApiClient().checkUserDataPulling(request);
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
                        // Only status OK counts as pulled. A missing status, an unknown value or a
                        // null body all give ERROR with an empty message.
                        switch (status) {
                            case "OK":
                                callback.onReturnPullingStatus("OK", "");
                                break;
                            case "ERROR":
                                callback.onReturnPullingStatus("ERROR WITH MESSAGE",
                                        ParseErrorHelper.getParsedError1(context, body));
                                break;
                            default:
                                callback.onReturnPullingStatus("ERROR", "");
                                break;
                        }
                    } else {
                        callback.onReturnPullingStatus("ERROR", "");
                    }
                } else {
                    // For a non-2xx response, the message is the error body's messages text, or
                    // the generic string when the body cannot be read.
                    callback.onReturnPullingStatus("ERROR WITH MESSAGE",
                            ParseErrorHelper.getParsedError2(context, response));
                }
            }

            @Override
            public void onFailure (@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                t.printStackTrace();
                callback.onReturnPullingStatus("ERROR", "");
            }
        });

    }

    /**
     * pullingStatus is one of the three literal strings used above, and errMsg is empty except
     * when the status is ERROR WITH MESSAGE.
     */
    public interface PullingClassCallback {
        void onReturnPullingStatus (String pullingStatus, String errMsg);
    }
}
