/*
 * Describes one input on a login form: its field type, name, current value, the label to show and
 * two option lists. All of these are set once through the constructor and only read afterwards.
 */
package com.caldatra.eprodigyfunding.rest.model.model;

public class LoginElement {
    private String fieldType;
    private String name;
    private String value;
    private String displayName;
    /**
     * validValues and displayValidValues are separate objects; nothing here ties their lengths or
     * orders together, so a caller pairing them by index must check both.
     */
    private ValidValues validValues;
    private ValidValues displayValidValues;

    public LoginElement(String fieldType, String name, String value, String displayName, ValidValues validValues, ValidValues displayValidValues) {
        this.fieldType = fieldType;
        this.name = name;
        this.value = value;
        this.displayName = displayName;
        this.validValues = validValues;
        this.displayValidValues = displayValidValues;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ValidValues getValidValues() {
        return validValues;
    }

    public ValidValues getDisplayValidValues() {
        return displayValidValues;
    }


}
