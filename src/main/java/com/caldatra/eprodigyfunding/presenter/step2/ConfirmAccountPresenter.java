/*
 * Links a chosen bank account to an item on the server, then requests funding and routes the user
 * to a decline, approved or refer screen. selectAccountApi shows the activity's big progress
 * dialog and posts the item and account pair. On success it chains askForMoney and flags
 * Step2Activity to refresh the user UI. Both askForMoney callbacks clear the fragment back stack
 * before switching screens, and they dismiss the dialog. The activity is held weakly, and the
 * three callbacks that use it first check it is still present.
 */
package com.caldatra.eprodigyfunding.presenter.step2;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.caldatra.eprodigyfunding.base.BasePresenter;
import com.caldatra.eprodigyfunding.newLogic2019.MenuActivity;
import com.caldatra.eprodigyfunding.rest.DataManager;
import com.caldatra.eprodigyfunding.rest.model.AskForMoneyResponse;
import com.caldatra.eprodigyfunding.rest.model.BaseResponse;
import com.caldatra.eprodigyfunding.rest.model.SetItemAccountParams;
import com.caldatra.eprodigyfunding.rest.model.exeption.RestException;
import com.caldatra.eprodigyfunding.ui.activity.Step2Activity;
import com.caldatra.eprodigyfunding.ui.fragment.step2.ApprovedFragment;
import com.caldatra.eprodigyfunding.ui.fragment.step2.DeclineFragment;
import com.caldatra.eprodigyfunding.ui.fragment.step2.ReferFragment;
import com.caldatra.eprodigyfunding.view.ConfirmAccountView;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public class ConfirmAccountPresenter extends BasePresenter<ConfirmAccountView> {

    /**
     * The weak reference lets a pending request outlive the activity without holding it in memory;
     * get() then returns null.
     */
    private WeakReference<Step2Activity> mActivity;
    private String mItemId;
    private String mAccountId;

    //region constructor and API call
    public ConfirmAccountPresenter(DataManager dataManager, Step2Activity activity, String itemId, String accountId){
        super(dataManager);
        mActivity = new WeakReference<>(activity);
        mItemId = itemId;
        mAccountId = accountId;
    }

    public void selectAccountApi(){
        // This call expects the activity to be alive, since it reads the reference without a
        // check.
        mActivity.get().showBigProgressDialog();

        mDataManager.setItemAccount(new SetItemAccountParams(mItemId, mAccountId))
                .subscribe(selectAccountResponseAction1(), selectAccountThrowableAction1());
    }
    //endregion

    //region error & success callbacks
    private Action1<Throwable> selectAccountThrowableAction1(){
        return throwable -> {
            if(mActivity.get() != null){
                mActivity.get().dismissBigProgressDialog();
                // The error callback shows at most one message from the error, then always adds
                // "Try again". For example, a RestException with errors ["Account closed"] shows
                // "Account closed" and then "Try again".
                if(throwable instanceof RestException){
                    RestException exception = (RestException) throwable;
                    if(exception.getErrors() != null){
                        // Only the first server error is used, and a null first entry shows
                        // nothing before "Try again".
                        String errorMessage = exception.getErrors().get(0);
                        if(errorMessage != null){
                            getMvpView().showError(errorMessage);
                        }
                    }
                } else {
                    getMvpView().showError(throwable.getMessage());
                }
                getMvpView().showError("Try again");
            }
        };
    }

    private Action1<BaseResponse> selectAccountResponseAction1(){
        return response -> {
            // The progress dialog stays up here. Only the askForMoney callbacks dismiss it.
            mDataManager.askForMoney().subscribe(askMoneyResponseAction1(), askMoneyThrowableAction1());
            // The flag is set as soon as the funding request is issued, whatever its outcome.
            Step2Activity.needUpdateUserUIAfterBankAgg = true;
        };
    }
    //endregion

    //region error & success callbacks
    private Action1<Throwable> askMoneyThrowableAction1(){
        return throwable -> {
            if(mActivity.get() != null){
                if(throwable instanceof RestException){
                    RestException exception = (RestException) throwable;
                    if(exception.getErrors() != null){
                        String errorMessage = exception.getErrors().get(0);
                        if(errorMessage != null){
                            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so back
                            // does not return to the account screens once the refer screen is
                            // shown.
                            mActivity.get().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            mActivity.get().switchFragment(ReferFragment.newInstance(errorMessage));
                        }
                    }
                } else {
                    //not a rest error, so show its message and jump to MenuActivity
                    mActivity.get().showError(throwable.getMessage());
                    mActivity.get().startActivity(new Intent(mActivity.get(), MenuActivity.class));
                    // A non-REST failure leaves the step flow: MenuActivity is started and this
                    // activity is finished.
                    mActivity.get().finish();
                }
                // The dialog is dismissed in every branch, including a RestException with no
                // usable message, where the screen does not change.
                mActivity.get().dismissBigProgressDialog();
            }
        };
    }

    private Action1<AskForMoneyResponse> askMoneyResponseAction1(){
        return askMoneyResponse -> {
            if(mActivity.get() == null) return;
            mActivity.get().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Only the exact status "DECLINE" leads to the decline screen; any other status goes
            // to the approved screen. Either screen gets the first server message.
            if(askMoneyResponse.getStatus().equals("DECLINE")) {
                mActivity.get().switchFragment(DeclineFragment.newInstance(askMoneyResponse.getMessages().get(0)));
            }
            else {
                mActivity.get().switchFragment(ApprovedFragment.newInstance(askMoneyResponse.getMessages().get(0)));
            }
            mActivity.get().dismissBigProgressDialog();
        };
    }
    //endregion
}
