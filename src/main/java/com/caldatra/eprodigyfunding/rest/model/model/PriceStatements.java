/*
 * Pairs a purchase price with a daily payment amount, both doubles set once in the constructor and
 * read through getters; there are no setters.
 */
package com.caldatra.eprodigyfunding.rest.model.model;

public class PriceStatements {

    private double purchasePrice;

    private double dailyPayment;

    public PriceStatements(double purchasePrice, double dailyPayment) {
        this.purchasePrice = purchasePrice;
        this.dailyPayment = dailyPayment;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    public double getDailyPayment() {
        return dailyPayment;
    }
}
