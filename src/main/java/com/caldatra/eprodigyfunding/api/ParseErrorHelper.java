/*
 * Turns server error responses into messages for the user. The parseError methods show the message
 * themselves through BaseActivity toasts or dialogs. The getParsedError methods return the same
 * kind of text for callers that display it their own way, falling back to the error_try_later
 * string. The 1 variants read a messages array from a body that arrived with HTTP success, while
 * the 2 variants read the raw error body of a non-2xx Retrofit response.
 */
package com.caldatra.eprodigyfunding.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.others.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

public class ParseErrorHelper {

    public static void parseError1 (Context context, JsonObject body) {
        try {
            // Gson converts messages to a List<String>, and if the value is not an array of
            // strings the conversion throws and the generic toast is shown. For example, ["Email
            // taken","Name taken"] becomes "Email taken, Name taken", while an empty array gives
            // the generic toast.
            if (body.has("messages")) {
                try {
                    JsonElement errorMessagesElement = body.get("messages");
                    java.lang.reflect.Type type = (new TypeToken<List<String>>() {}).getType();
                    List<String> errorMessages = (new Gson()).fromJson(errorMessagesElement, type);
                    if (errorMessages.size() > 0) {
                        String joinedString = TextUtils.join(", ", errorMessages);
                        BaseActivity.showErrorToastOrDialog(context, joinedString);
                    } else {
                        BaseActivity.showToastShort(context, context.getResources().getString(R.string.error_try_later));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseActivity.showToastShort(context, context.getResources().getString(R.string.error_try_later));
                }
            } else {
                BaseActivity.showToastShort(context, context.getResources().getString(R.string.error_try_later));
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.showToastShort(context, context.getResources().getString(R.string.error_try_later));
        }
    }

    /**
     * Reads the body the same way as parseError1 but shows nothing. Any failure or an empty list
     * leaves the default error_try_later text.
     */
    public static String getParsedError1 (Context context, JsonObject body) {
        String messageForError = context.getResources().getString(R.string.error_try_later);
        try {
            if (body.has("messages")) {
                try {
                    JsonElement errorMessagesElement = body.get("messages");
                    java.lang.reflect.Type type = (new TypeToken<List<String>>() {}).getType();
                    List<String> errorMessages = (new Gson()).fromJson(errorMessagesElement, type);
                    if (errorMessages.size() > 0) {
                        messageForError = TextUtils.join(", ", errorMessages);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageForError;
    }

    public static void parseError2 (Context context, Response res) {
        // When the error body is null, nothing is shown at all, so the user gets no message on
        // this path.
        if (res.errorBody() != null) {
            try {
                // Reading the body with string() consumes it, so it cannot be read a second time.
                // The message is the messages value printed as JSON text, so an array appears with
                // its brackets.
                JSONObject jObjError = new JSONObject(res.errorBody().string().trim());
                // When a link is present, the messages text and the link go into a dialog whose
                // Update button opens the link with ACTION_VIEW. A missing messages key throws and
                // ends in the generic toast.
                if (jObjError.has("link")) {
                    String errorMessage = jObjError.get("messages").toString();
                    String errorLink = jObjError.get("link").toString();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setMessage(errorMessage).setCancelable(true)
                            .setPositiveButton("Update",
                                    (dialog, which) -> {
                                        Intent updateAppIntent = new Intent(Intent.ACTION_VIEW);
                                        updateAppIntent.setData(Uri.parse(errorLink));
                                        context.startActivity(updateAppIntent);
                                    })
                            .setNegativeButton("Cancel",
                                    (dialog, which) -> dialog.cancel());
                    builder.create().show();
                } else if (!jObjError.get("messages").toString().isEmpty()) {
                    BaseActivity.showErrorToastOrDialog(context, "Error: " + jObjError.get("messages"));
                } else {
                    BaseActivity.showToastShort(context, context.getResources().getString(R.string.error_try_later));
                }
            } catch (Exception e) {
                e.printStackTrace();
                BaseActivity.showToastShort(context, context.getResources().getString(R.string.error_try_later));
            }
        }
    }

    /**
     * Works like parseError2 without the link dialog. It returns "Error: " plus the messages text,
     * or the generic string when the body is null, unreadable or has empty messages.
     */
    public static String getParsedError2 (Context context, Response res) {
        String messageForError = context.getResources().getString(R.string.error_try_later);
        if (res.errorBody() != null) {
            try {
                JSONObject jObjError = new JSONObject(res.errorBody().string().trim());
                if (!jObjError.get("messages").toString().isEmpty()) {
                    messageForError = "Error: " + jObjError.get("messages");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messageForError;
    }
}
