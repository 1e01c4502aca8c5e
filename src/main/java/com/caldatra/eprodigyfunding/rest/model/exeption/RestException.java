/*
 * Checked exception that carries a list of error strings alongside its message; the list reference
 * is stored as given and may be null.
 */
package com.caldatra.eprodigyfunding.rest.model.exeption;

import java.util.List;

public class RestException extends Exception {

    private List<String> mErrors;

    public RestException(String message, List<String> errors){
        super (message);
        mErrors = errors;

    }

    public RestException(List<String> errors){
        super ("");
        mErrors = errors;
    }

    public List<String> getErrors(){
        return mErrors;
    }
}
