/*
 * Declares the backend endpoints as Retrofit POST calls. Each call sends a JsonObject body and
 * returns the raw JsonObject response, and each relative path under auto/ is resolved against the
 * client's base URL.
 */
package com.caldatra.eprodigyfunding.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Only registration and login take a per-call header map; every other endpoint sends the body
 * alone.
 */
public interface RestServiceInterface {

        // registration
        @POST("auto/registration")
        Call<JsonObject> registration (@HeaderMap Map<String,String> headers,
                                       @Body JsonObject request);

        // login
        @POST("auto/login")
        Call<JsonObject> login (@HeaderMap Map<String,String> headers, @Body JsonObject request);

        // check pulling of user data
        @POST("auto/step1_pulling")
        Call<JsonObject> checkUserDataPulling (@Body JsonObject request);

    // get customer and link
        @POST("auto/finicity/get_customer_and_link")
        Call<JsonObject> getCustomerAndLink (@Body JsonObject request);

    // fill owner info
        @POST("auto/owner_info_filling")
        Call<JsonObject> fillOwnerInfo (@Body JsonObject request);
        // update owner info
        @POST("auto/owner_info_update")
        Call<JsonObject> updateOwnerInfo (@Body JsonObject request);

        // get owner info
        @POST("auto/get_owner_info")
        Call<JsonObject> getOwnerInfo (@Body JsonObject request);

    // fill business info
        @POST("auto/business_information_fill")
        Call<JsonObject> fillBusinessInfo (@Body JsonObject request);
        // update business info
        @POST("auto/business_information_update")
        Call<JsonObject> updateBusinessInfo (@Body JsonObject request);

        // get business info
        @POST("auto/get_business_info")
        Call<JsonObject> getBusinessInfo (@Body JsonObject request);

        /**
         * The completed-steps lookup has no comment of its own and sends only the body, the same
         * as the endpoints around it.
         */
        @POST("auto/get_completed_steps")
        Call<JsonObject> getCompletedSteps (@Body JsonObject request);

        // get aggregation results
        @POST("auto/aggregation_results")
        Call<JsonObject> getAggregationResults (@Body JsonObject request);

        // send appeal
        @POST("auto/appeal")
        Call<JsonObject> sendAppeal (@Body JsonObject request);

    // close account
        @POST("auto/close_account")
        Call<JsonObject> closeAccount (@Body JsonObject request);
    }
