package com.caldatra.eprodigyfunding.view;

import com.caldatra.eprodigyfunding.base.MvpView;

/**
 * Adds one progress show/hide pair, an appeal-sent notice and a step-1 start.
 */
public interface DeclineView extends MvpView {
    void showProgress();

    void hideProgress();

    void showAppealSent();

    void startStep1Activity();
}
