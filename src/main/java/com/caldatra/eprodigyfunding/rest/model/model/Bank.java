/*
 * Read-only bank entry: Gson fills bankId, bankName and bankUrl from content_service_id,
 * content_service_display_name and home_url, and the getters return them unchanged.
 */
package com.caldatra.eprodigyfunding.rest.model.model;

import com.google.gson.annotations.SerializedName;

public class Bank {

    /**
     * A primitive int, so a reply without this key leaves the id at 0.
     */
    @SerializedName("content_service_id")
    private int bankId;

    @SerializedName("content_service_display_name")
    private String bankName;

    @SerializedName("home_url")
    private String bankUrl;

    public Bank(int bankId, String bankName, String bankUrl) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.bankUrl = bankUrl;
    }

    public int getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankUrl() {
        return bankUrl;
    }
}
