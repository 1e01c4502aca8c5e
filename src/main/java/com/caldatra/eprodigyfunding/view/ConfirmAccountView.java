package com.caldatra.eprodigyfunding.view;

import com.caldatra.eprodigyfunding.base.MvpView;

/**
 * Adds only a show/hide pair for a big loading progress indicator.
 */
public interface ConfirmAccountView extends MvpView {
    void showBigLoadingProgress();

    void hideBigLoadingProgress();
}
