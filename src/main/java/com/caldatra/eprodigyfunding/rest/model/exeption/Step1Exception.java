/*
 * Checked exception for the first step that carries a map from field key to that field's error
 * strings, with public constants naming each key.
 */
package com.caldatra.eprodigyfunding.rest.model.exeption;

import java.util.HashMap;
import java.util.List;

public class Step1Exception extends Exception {
    /**
     * These constants equal the JSON keys in Step1Params, so
     * getErrors().get(Step1Exception.owner_email) yields the messages for the email field, or null
     * when that field has none.
     */
    public final static String business_name = "business_name";
    public final static String corporate_name = "corporate_name";
    public final static String business_address = "business_address";
    public final static String business_zip = "business_zip";
    public final static String business_city = "business_city";
    public final static String business_state = "business_state";

    public final static String owner_name = "owner_name";
    public final static String owner_address = "owner_address";
    public final static String owner_city = "owner_city";
    public final static String owner_state = "owner_state";
    public final static String owner_zip = "owner_zip";
    public final static String owner_email = "owner_email";
    public final static String owner_ssn = "owner_ssn";
    public final static String owner_phone = "owner_phone";
    public final static String federal_tax_id = "federal_tax_id";
    public final static String owner_dob = "owner_dob";
    public final static String password = "password";
    public final static String password2 = "password2";

    private HashMap<String, List<String>> mErrors;

    public Step1Exception(String message, HashMap<String, List<String>> errors){
        super (message);
        mErrors = errors;
    }

    public Step1Exception(HashMap<String, List<String>> errors){
        super ("");
        mErrors = errors;
    }

    /**
     * Returns the stored map itself, so changes made through it are seen by every holder; it is
     * null if the exception was built with null.
     */
    public HashMap<String, List<String>> getErrors(){
        return mErrors;
    }
}
