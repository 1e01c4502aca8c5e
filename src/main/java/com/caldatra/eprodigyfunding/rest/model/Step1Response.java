/*
 * Holds the server's reply to the first step: a status string, an optional application id, and
 * per-field message lists whose map shape matches Step1Exception's errors.
 */
package com.caldatra.eprodigyfunding.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class Step1Response {

    private String status;

    /**
     * Boxed Integer, so it stays null when the reply has no app_id or when the two-argument
     * constructor is used.
     */
    @SerializedName("app_id")
    private Integer appId;

    private HashMap<String, List<String>> messages;

    public Step1Response(String status, HashMap<String, List<String>> messages) {
        this.status = status;
        this.messages = messages;
    }

    public Step1Response() {
    }

    public String getStatus() {
        return status;
    }

    public Step1Response setStatus(String status) {
        this.status = status;
        return this;
    }

    public Integer getAppId() {
        return appId;
    }

    public Step1Response setAppId(Integer appId) {
        this.appId = appId;
        return this;
    }

    public HashMap<String, List<String>> getMessages() {
        return messages;
    }

    public Step1Response setMessages(HashMap<String, List<String>> messages) {
        this.messages = messages;
        return this;
    }

    /**
     * True only when status is exactly "OK", compared case-sensitively. A null status, as left by
     * the no-arg constructor, throws NullPointerException.
     */
    public boolean isSuccessful(){
        return status.equals("OK");
    }
}
