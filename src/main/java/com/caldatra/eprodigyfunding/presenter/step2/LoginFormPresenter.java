/*
 * Turns a bank's login form, given as JSON, into view widgets and submits the user's answers, then
 * follows up with a refresh call that decides the next step. The constructor parses the form and
 * attachView builds the widgets from it. postLoginFormApi posts the answers, and on success it
 * calls refreshItemApi with an empty map. The refresh result either opens or rebuilds a form when
 * the status is "REFRESH", or moves on to the accounts of the returned item. mCallJustRefresh
 * marks an instance made for a follow-up form: it rebuilds in place and, on refresh failure,
 * clears a deeper back stack.
 */
package com.caldatra.eprodigyfunding.presenter.step2;

import androidx.fragment.app.FragmentManager;

import com.caldatra.eprodigyfunding.base.BasePresenter;
import com.caldatra.eprodigyfunding.rest.DataManager;
import com.caldatra.eprodigyfunding.rest.model.BaseResponse;
import com.caldatra.eprodigyfunding.rest.model.PostLoginFormParams;
import com.caldatra.eprodigyfunding.rest.model.RefreshItemResponse;
import com.caldatra.eprodigyfunding.rest.model.exeption.RestException;
import com.caldatra.eprodigyfunding.rest.model.model.LoginElement;
import com.caldatra.eprodigyfunding.ui.activity.Step2Activity;
import com.caldatra.eprodigyfunding.ui.fragment.step2.LoginFormFragment;
import com.caldatra.eprodigyfunding.utils.Converter;
import com.caldatra.eprodigyfunding.view.LoginFormView;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class LoginFormPresenter extends BasePresenter<LoginFormView> {

    private WeakReference<Step2Activity> mActivity;
    /**
     * These three lists map a field type to a widget kind. A type found in none of them gets no
     * widget, but the done button is still added.
     */
    private List<String> mEditTextFieldTypes = new ArrayList<>(Arrays.asList("PASSWORD", "LOGIN", "TEXT", "URL", "CUSTOM"));
    private List<String> mSpinnerFieldTypes = new ArrayList<>(Arrays.asList("OPTIONS", "RADIO"));
    private List<String> mCheckBoxFieldTypes = new ArrayList<>(Arrays.asList("CHECKBOX"));
    /**
     * When true, a "REFRESH" response rebuilds this form in place rather than opening another
     * fragment.
     */
    private boolean mCallJustRefresh = false;
    private List<LoginElement> mElements = new ArrayList<>();
    private String mBankId;

    //region constructor and API calls
    public LoginFormPresenter(DataManager dataManager, Step2Activity activity, String bankId, String formJson, boolean callJustRefresh){
        super(dataManager);
        mBankId = bankId;
        mActivity = new WeakReference<>(activity);

        Type type = new TypeToken<ArrayList<LoginElement>>(){}.getType();
        // initElements skips every widget, including the done button, when this parse yields null.
        this.mElements = Converter.parseJsonArray(formJson, type);
        mCallJustRefresh = callJustRefresh;
    }

    @Override
    public void attachView(LoginFormView mvpView) {
        super.attachView(mvpView);
        // Widgets are built from mElements on every attach.
        initElements();
    }

    private void initElements(){
        if(mElements != null){
            for (LoginElement element : mElements) {
                // The text types are checked first, then spinner, then checkbox, so a type listed
                // in two lists would get only the first matching widget.
                if(mEditTextFieldTypes.contains(element.getFieldType())){
                    getMvpView().addTextField(element);
                } else if (mSpinnerFieldTypes.contains(element.getFieldType())){
                    getMvpView().addSpinner(element);
                } else if (mCheckBoxFieldTypes.contains(element.getFieldType())){
                    getMvpView().addCheckBox(element);
                }
            }
            // One done button follows all fields, and it is added even for an empty, non-null
            // element list.
            getMvpView().addDoneButton();
        }
    }

    public void postLoginFormApi(HashMap<String, String> fieldsMap){
        getMvpView().showProgressDialog();
        // The answers go out keyed by field, together with the bank id given at construction.
        mDataManager.postLoginForm(new PostLoginFormParams(mBankId, fieldsMap))
                .subscribe(getPostLoginFormBaseResponseAction(), getPostLoginFormThrowableAction());
    }

    public void refreshItemApi(HashMap<String, String> fieldsMap){
        getMvpView().showProgressDialog();
        // Refresh reuses the same params type with the same bank id. The post step calls it with
        // an empty map, and it shows the progress dialog again.
        mDataManager.refreshItem(new PostLoginFormParams(mBankId, fieldsMap))
                .subscribe(getRefreshItemResponseAction(),
                        getRefreshItemThrowableAction()
                );
    }
    //endregion

    //region error & success callbacks
    private Action1<Throwable> getPostLoginFormThrowableAction(){
        return throwable -> {
            if(isViewAttached()){
                if(mActivity.get() != null){
                    // This path hides progress through the view, while the refresh callbacks
                    // dismiss the activity's big dialog. Nothing is hidden if the view has
                    // detached or the activity is gone.
                    getMvpView().hideProgressDialog();
                    if(throwable instanceof RestException){
                        RestException exception = (RestException) throwable;
                        if(exception.getErrors() != null){
                            String errorMessage = exception.getErrors().get(0);
                            if(errorMessage != null){
                                getMvpView().showError(errorMessage);
                            }
                        }
                    }else {
                        getMvpView().showError(throwable.getMessage());
                    }
                }
            }
        };
    }

    private Action1<BaseResponse> getPostLoginFormBaseResponseAction(){
        return baseResponse -> {
            // A successful post carries no data used here; it only starts the refresh, and the
            // refresh callbacks end the progress.
            refreshItemApi(new HashMap<>());
        };
    }

    private Action1<Throwable> getRefreshItemThrowableAction(){
        return throwable -> {
            if(isViewAttached()){
                if(mActivity.get() != null){
                    /*
                    * In the just-refresh form, clear the back stack when it holds more than one entry.
                    * */
                    if(mCallJustRefresh && mActivity.get().getSupportFragmentManager().getBackStackEntryCount() > 1){
                        // For example, with two entries both are popped, while a single entry is
                        // left in place.
                        mActivity.get().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                    mActivity.get().dismissBigProgressDialog();
                    if(throwable instanceof RestException){
                        RestException exception = (RestException) throwable;
                        // This path checks that the error list is not empty, where the post path
                        // checks it for null.
                        if(exception.getErrors().size() > 0){
                            String errorMessage = exception.getErrors().get(0);
                            if(errorMessage != null){
                                mActivity.get().showError(errorMessage);
                            }
                        }
                    }
                    else {
                        mActivity.get().showError(throwable.getMessage());
                    }
                }
            }
        };
    }

    private Action1<RefreshItemResponse> getRefreshItemResponseAction(){
        return refreshItemResponse -> {
            if(isViewAttached()){
                if(mActivity.get() != null){
                    // "REFRESH" means the server wants another form. Any other status is treated
                    // as finished and uses the returned item id.
                    if(refreshItemResponse.getStatus().equals("REFRESH")){
                        if(mCallJustRefresh){
                            /*Stay in this fragment and rebuild the form from the one received from server*/
                            Type type = new TypeToken<ArrayList<LoginElement>>(){}.getType();
                            // mElements is replaced before clearForm and initElements, so the
                            // widgets are rebuilt from the new form only.
                            mElements = Converter.parseJsonArray(refreshItemResponse.getForm(), type);
                            getMvpView().clearForm();
                            initElements();
                        }
                        else {
                            // The new fragment is created in just-refresh mode, so its own
                            // presenter handles any further "REFRESH" in place.
                            mActivity.get().startFragment(LoginFormFragment.newJustRefreshInstance(mBankId, refreshItemResponse.getForm()));
                        }
                    }
                    else {
                        getMvpView().switchAccountsFragment(refreshItemResponse.getItemId());
                    }
                    // The big dialog is dismissed in every branch of a response that reaches here.
                    mActivity.get().dismissBigProgressDialog();
                }
            }
        };
    }
    //endregion

    public boolean isCallJustRefresh() {
        return mCallJustRefresh;
    }
}
