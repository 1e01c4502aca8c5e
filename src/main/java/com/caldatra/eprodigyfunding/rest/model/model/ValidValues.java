/*
 * Wraps a list of allowed string values; getElements returns the same list reference that was
 * passed in.
 */
package com.caldatra.eprodigyfunding.rest.model.model;

import java.util.List;

public class ValidValues {
    private List<String> elements;

    public ValidValues(List<String> elements) {
        this.elements = elements;
    }

    public List<String> getElements() {
        return elements;
    }
}
