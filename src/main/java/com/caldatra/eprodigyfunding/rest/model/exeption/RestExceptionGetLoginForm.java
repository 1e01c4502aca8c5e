/*
 * Checked exception that carries a Gson JsonObject of errors instead of a list; the one-argument
 * constructor sets an empty message rather than null.
 */
package com.caldatra.eprodigyfunding.rest.model.exeption;

import com.google.gson.JsonObject;

public class RestExceptionGetLoginForm extends Exception {
    private JsonObject mErrors;

    public RestExceptionGetLoginForm(String message, JsonObject errors) {
        super(message);
        mErrors = errors;
    }

    public RestExceptionGetLoginForm(JsonObject errors) {
        super("");
        mErrors = errors;
    }

    public JsonObject getErrors() {
        return mErrors;
    }
}
