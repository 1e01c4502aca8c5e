package com.caldatra.eprodigyfunding.view;

import com.caldatra.eprodigyfunding.base.MvpView;
import com.caldatra.eprodigyfunding.rest.model.model.LoginElement;

public interface LoginFormView extends MvpView {
    void showProgressDialog();

    void hideProgressDialog();

    /**
     * Each adder takes one LoginElement, so the form is built one element per call.
     */
    void addSpinner(LoginElement loginElement);

    void addTextField(LoginElement loginElement);

    void addCheckBox(LoginElement loginElement);

    void clearForm();

    void addDoneButton();

    void switchAccountsFragment(String bankId);
}
