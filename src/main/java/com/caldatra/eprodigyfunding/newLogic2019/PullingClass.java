/*
 * Asks the backend whether the user's data has been pulled and reports the outcome through a
 * MyPullingCallback. isPulled sends the stored token, company and app id, then reduces the reply
 * to one of three status strings. A good OK reply also overwrites ConstantsClass.appId, so the
 * next isPulled call sends the new id. showPullingErrorMessageDialog is a separate helper that
 * shows a message, such as the one this callback returns, in a dismissible dialog.
 */
package com.caldatra.eprodigyfunding.newLogic2019;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.caldatra.eprodigyfunding.newLogic2019.api.RestServiceApiHelper;
import com.caldatra.eprodigyfunding.newLogic2019.others.ConstantsClass;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PullingClass {

    //region Interface
    public interface MyPullingCallback {
        /**
         * status is "OK" with an empty message, "ERROR WITH MESSAGE" with the server's text, or
         * "ERROR" with an empty message.
         */
        void onReturnPullingStatus(String status, String message);
    }
    //endregion

    public static void isPulled(MyPullingCallback callback){

        // ConstantsClass.appId is read here and may be replaced by the OK branch below, so calls
        // see whatever id the last good reply stored.
        JsonObject loginRequest = new JsonObject();
        loginRequest.addProperty("token", ConstantsClass.prodToken);
        loginRequest.addProperty("company", ConstantsClass.prodCompany);
        loginRequest.addProperty("app_id", ConstantsClass.appId);

        RestServiceApiHelper.getApiClient().checkUserDataPulling(loginRequest).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(response.isSuccessful()){
                    JsonObject jsonObject = response.body();
                    if(jsonObject != null){

                        // A missing or non-string "status" leaves this empty, which falls to the
                        // default branch and reports plain ERROR.
                        String status = "";
                        try{
                            status = jsonObject.get("status").getAsString();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        switch (status){
                            case "ERROR":
                                try{
                                    if (jsonObject.get("messages")!=null){
                                        JsonElement jsonElement = jsonObject.get("messages");
                                        // "messages" must be a JSON array of strings; any other
                                        // shape makes Gson throw, and the catch reports plain
                                        // ERROR.
                                        List<String> stringList = new Gson().fromJson(jsonElement, new TypeToken<List<String>>(){}.getType());

                                        // Several messages are joined into one line, so ["a","b"]
                                        // becomes "a, b"; an empty array gives plain ERROR
                                        // instead.
                                        if (stringList.size()>0){
                                            callback.onReturnPullingStatus("ERROR WITH MESSAGE",TextUtils.join(", ", stringList));
                                        }else{
                                            callback.onReturnPullingStatus("ERROR","");
                                        }
                                    }
                                    else{
                                        callback.onReturnPullingStatus("ERROR","");
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    callback.onReturnPullingStatus("ERROR","");
                                }
                                break;
                            case "OK":
                                try{
                                    if(jsonObject.get("app_id")!=null){

                                        // An app id of "" or "0" counts as no id: the stored id is
                                        // kept and ERROR is reported even though the server said
                                        // OK.
                                        if(jsonObject.get("app_id").getAsString()!=null && !jsonObject.get("app_id").getAsString().equals("") && !jsonObject.get("app_id").getAsString().equals("0")){

                                            // This overwrites shared static state before the
                                            // callback runs, so the callback can already rely on
                                            // the new id.
                                            ConstantsClass.appId = jsonObject.get("app_id").getAsString();
                                            callback.onReturnPullingStatus(status,"");
                                        }
                                        else{
                                            callback.onReturnPullingStatus("ERROR","");
                                        }
                                    }
                                    else{
                                        callback.onReturnPullingStatus("ERROR","");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    callback.onReturnPullingStatus("ERROR","");
                                }
                                break;
                            default:
                                callback.onReturnPullingStatus("ERROR","");
                                break;

                        }
                    }else{
                        callback.onReturnPullingStatus("ERROR","");
                    }
                }else{
                    // An unsuccessful HTTP response keeps its JSON in the error body, not in
                    // body(), so it is parsed separately here.
                    if(response.errorBody()!=null){

                        try{
                            JSONObject jObjError = new JSONObject(response.errorBody().string().trim());

                            // org.json's get throws JSONException when "messages" is absent, so a
                            // body without it goes to the catch and reports plain ERROR.
                            jObjError.get("messages");

                            // toString of a JSON array keeps its brackets and quotes, so here the
                            // message is raw JSON text rather than the joined list used for a 2xx
                            // reply.
                            if(!jObjError.get("messages").toString().equals("")){
                                callback.onReturnPullingStatus("ERROR WITH MESSAGE",jObjError.get("messages").toString());

                            }else{
                                callback.onReturnPullingStatus("ERROR","");

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            callback.onReturnPullingStatus("ERROR","");
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                // Network or conversion failures give no server text, so only plain ERROR is
                // reported.
                callback.onReturnPullingStatus("ERROR","");
            }
        });
    }

    //region Dialog
    public static void showPullingErrorMessageDialog(Context context, String message) {
        // The dialog is cancelable and its OK button just cancels it, so it blocks nothing and has
        // no follow-up action.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion
}
