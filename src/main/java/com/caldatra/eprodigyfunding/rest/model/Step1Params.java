/*
 * Carries the first-step application form as a request body: business details, owner details, tax
 * identifier, birth date and a password typed twice, all kept as strings. Gson's @SerializedName
 * gives each annotated field its snake_case JSON key. The password and password2 fields carry no
 * annotation, so they go out under their Java field names. An instance is filled either through
 * the all-fields constructor or through the no-arg constructor followed by chained setters.
 * Nothing here checks format, emptiness or that the two passwords match.
 */
package com.caldatra.eprodigyfunding.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON keys below are the same strings as the field-name constants in Step1Exception, so an
 * error keyed by one of those constants refers to the field here with that key.
 */
public class Step1Params extends BaseParams {
    @SerializedName("business_name")
    private String businessName;

    @SerializedName("corporate_name")
    private String corporateName;

    @SerializedName("business_address")
    private String businessAddress;

    @SerializedName("business_zip")
    private String businessZip;

    @SerializedName("business_city")
    private String businessCity;

    @SerializedName("business_state")
    private String businessState;

    @SerializedName("owner_name")
    private String ownerName;

    @SerializedName("owner_address")
    private String ownerAddress;

    @SerializedName("owner_city")
    private String ownerCity;

    @SerializedName("owner_state")
    private String ownerState;

    @SerializedName("owner_zip")
    private String ownerZip;

    @SerializedName("owner_email")
    private String ownerEmail;

    /**
     * The social security number and the federal tax id are plain strings; no digit count or dash
     * layout is enforced, so the caller decides what is sent.
     */
    @SerializedName("owner_ssn")
    private String ownerSsn;

    @SerializedName("owner_phone")
    private String ownerPhone;

    @SerializedName("federal_tax_id")
    private String federalTaxId;

    /**
     * The birth date is a string, so its date format is whatever the caller builds; this class
     * never parses it.
     */
    @SerializedName("owner_dob")
    private String ownerDob;

    private String password;
    private String password2;

    /**
     * Positional constructor taking 18 strings. Business address parts come in address, zip, city,
     * state order, but owner address parts come in address, city, state, zip order, so check the
     * order when passing values. Nulls are stored as given.
     */
    public Step1Params(String businessName, String corporateName, String businessAddress, String businessZip, String businessCity,
                       String businessState, String ownerName, String ownerAddress, String ownerCity, String ownerState,
                       String ownerZip, String ownerEmail, String ownerSsn, String ownerPhone,
                       String federalTaxId, String ownerDob, String password, String password2) {
        this.businessName = businessName;
        this.corporateName = corporateName;
        this.businessAddress = businessAddress;
        this.businessZip = businessZip;
        this.businessCity = businessCity;
        this.businessState = businessState;
        this.ownerName = ownerName;
        this.ownerAddress = ownerAddress;
        this.ownerCity = ownerCity;
        this.ownerState = ownerState;
        this.ownerZip = ownerZip;
        this.ownerEmail = ownerEmail;
        this.ownerSsn = ownerSsn;
        this.ownerPhone = ownerPhone;
        this.federalTaxId = federalTaxId;
        this.ownerDob = ownerDob;
        this.password = password;
        this.password2 = password2;
    }

    /**
     * Leaves every field null; fill it through the chained setters, e.g. new
     * Step1Params().setBusinessName(a).setOwnerName(b).
     */
    public Step1Params() {
    }

    public String getBusinessName() {
        return businessName;
    }

    /**
     * Each setter returns this so that calls can be chained; none of them validates or trims its
     * input.
     */
    public Step1Params setBusinessName(String businessName) {
        this.businessName = businessName;
        return this;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public Step1Params setCorporateName(String corporateName) {
        this.corporateName = corporateName;
        return this;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }

    public Step1Params setBusinessAddress(String businessAddress) {
        this.businessAddress = businessAddress;
        return this;
    }

    public String getBusinessZip() {
        return businessZip;
    }

    public Step1Params setBusinessZip(String businessZip) {
        this.businessZip = businessZip;
        return this;
    }

    public String getBusinessCity() {
        return businessCity;
    }

    public Step1Params setBusinessCity(String businessCity) {
        this.businessCity = businessCity;
        return this;
    }

    public String getBusinessState() {
        return businessState;
    }

    public Step1Params setBusinessState(String businessState) {
        this.businessState = businessState;
        return this;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public Step1Params setOwnerName(String ownerName) {
        this.ownerName = ownerName;
        return this;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public Step1Params setOwnerAddress(String ownerAddress) {
        this.ownerAddress = ownerAddress;
        return this;
    }

    public String getOwnerCity() {
        return ownerCity;
    }

    public Step1Params setOwnerCity(String ownerCity) {
        this.ownerCity = ownerCity;
        return this;
    }

    public String getOwnerState() {
        return ownerState;
    }

    public Step1Params setOwnerState(String ownerState) {
        this.ownerState = ownerState;
        return this;
    }

    public String getOwnerZip() {
        return ownerZip;
    }

    public Step1Params setOwnerZip(String ownerZip) {
        this.ownerZip = ownerZip;
        return this;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public Step1Params setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
        return this;
    }

    public String getOwnerSsn() {
        return ownerSsn;
    }

    public Step1Params setOwnerSsn(String ownerSsn) {
        this.ownerSsn = ownerSsn;
        return this;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public Step1Params setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
        return this;
    }

    public String getFederalTaxId() {
        return federalTaxId;
    }

    public Step1Params setFederalTaxId(String federalTaxId) {
        this.federalTaxId = federalTaxId;
        return this;
    }

    public String getOwnerDob() {
        return ownerDob;
    }

    public Step1Params setOwnerDob(String ownerDob) {
        this.ownerDob = ownerDob;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public Step1Params setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getPassword2() {
        return password2;
    }

    public Step1Params setPassword2(String password2) {
        this.password2 = password2;
        return this;
    }
}
