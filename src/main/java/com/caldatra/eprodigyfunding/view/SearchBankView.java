package com.caldatra.eprodigyfunding.view;

import com.caldatra.eprodigyfunding.base.MvpView;

public interface SearchBankView extends MvpView {

    void showSearchProgress();

    /**
     * The one hide method paired with both showSearchProgress and showLoadingProgress.
     */
    void hideProgress();

    void switchLoginFormFragment(String name, String id);

    void showFillSearchError();

    void showLoadingProgress();

    void switchAccountsFragment(String bankId);

    void notifyList();
}
