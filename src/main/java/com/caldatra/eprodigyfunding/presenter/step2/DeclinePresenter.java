/*
 * Sends the user's appeal text for a declined funding request, tagged with the email held in
 * ConstantsClass. On success the view reports that the appeal was sent and moves on to step 1.
 * Progress is shown before the request and hidden in both callbacks.
 */
package com.caldatra.eprodigyfunding.presenter.step2;

import com.caldatra.eprodigyfunding.base.BasePresenter;
import com.caldatra.eprodigyfunding.newLogic2019.others.ConstantsClass;
import com.caldatra.eprodigyfunding.rest.DataManager;
import com.caldatra.eprodigyfunding.rest.model.AppealForMoneyParams;
import com.caldatra.eprodigyfunding.rest.model.BaseResponse;
import com.caldatra.eprodigyfunding.rest.model.exeption.RestException;
import com.caldatra.eprodigyfunding.ui.activity.Step2Activity;
import com.caldatra.eprodigyfunding.view.DeclineView;

import rx.functions.Action1;

public class DeclinePresenter extends BasePresenter<DeclineView> {

    public DeclinePresenter(DataManager dataManager){
        super(dataManager);
    }

    public void appealApi(String appealText){
        getMvpView().showProgress();
        mDataManager.appealForMoney(new AppealForMoneyParams(ConstantsClass.userEmail, appealText))
                .subscribe(getBaseResponseAction1(), getThrowableAction1());
        // The flag is set when the request is issued, before any response arrives.
        Step2Activity.needUpdateUserUIAfterBankAgg = true;
    }

    private Action1<BaseResponse> getBaseResponseAction1(){
        // Unlike the error callback, this one does not check that a view is still attached.
        return appealResponse -> {
            getMvpView().hideProgress();
            getMvpView().showAppealSent();
            getMvpView().startStep1Activity();
        };
    }

    private Action1<Throwable> getThrowableAction1(){
        return throwable -> {
            if(isViewAttached()){
                getMvpView().hideProgress();
                if(throwable instanceof RestException){
                    RestException exception = (RestException) throwable;
                    // Only the first server error is shown. A null first entry leaves the user
                    // with no message, only the hidden progress.
                    String errorMessage = exception.getErrors().get(0);
                    if(errorMessage != null){
                        getMvpView().showError(errorMessage);
                    }
                } else {
                    getMvpView().showError(throwable.getMessage());
                }
            }
        };
    }
}
