package com.caldatra.eprodigyfunding.view;

import com.caldatra.eprodigyfunding.base.MvpView;

public interface AccountsView extends MvpView {
    void showLoadingProgress();

    void hideLoadingProgress();

    void notifyList();

    /**
     * Arguments go id, name, number; SearchBankView's login-form switch takes name before id.
     */
    void startConfirmAccountFragment(String id, String name, String number);
}
