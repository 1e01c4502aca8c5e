/*
 * Searches banks by name or by number and keeps the results for the list view. When a bank is
 * tapped, it fetches that bank's login form and opens the login form screen. A
 * RestExceptionGetLoginForm whose first error reads "You have already verified account" is handled
 * with item_id and item_account_id from the error body. With an account id it requests funding
 * directly and routes to a decline, approved or refer screen. Without one it opens the item's
 * accounts list, or shows the message when there is no item id either. The activity is held weakly
 * for the progress dialog and fragment switches.
 */
package com.caldatra.eprodigyfunding.presenter.step2;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldatra.eprodigyfunding.base.BasePresenter;
import com.caldatra.eprodigyfunding.newLogic2019.MenuActivity;
import com.caldatra.eprodigyfunding.rest.DataManager;
import com.caldatra.eprodigyfunding.rest.model.AskForMoneyResponse;
import com.caldatra.eprodigyfunding.rest.model.GetLoginFormParams;
import com.caldatra.eprodigyfunding.rest.model.GetLoginFormResponse;
import com.caldatra.eprodigyfunding.rest.model.SearchBankParams;
import com.caldatra.eprodigyfunding.rest.model.SearchBankResponse;
import com.caldatra.eprodigyfunding.rest.model.exeption.RestException;
import com.caldatra.eprodigyfunding.rest.model.exeption.RestExceptionGetLoginForm;
import com.caldatra.eprodigyfunding.rest.model.model.Bank;
import com.caldatra.eprodigyfunding.ui.activity.Step2Activity;
import com.caldatra.eprodigyfunding.ui.fragment.step2.ApprovedFragment;
import com.caldatra.eprodigyfunding.ui.fragment.step2.DeclineFragment;
import com.caldatra.eprodigyfunding.ui.fragment.step2.ReferFragment;
import com.caldatra.eprodigyfunding.utils.ItemClickSupport;
import com.caldatra.eprodigyfunding.view.SearchBankView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class SearchBankPresenter extends BasePresenter<SearchBankView> implements ItemClickSupport.OnItemClickListener {

    /**
     * setBanks refills this same instance, which getBanks returns, and onItemClicked reads it by
     * position. The list must therefore match what the view shows.
     */
    private List<Bank> mBanks = new ArrayList<>();
    private WeakReference<Step2Activity> mActivity;

    //region constructor and API call
    public SearchBankPresenter(DataManager dataManager, Step2Activity activity){
        super(dataManager);
        mActivity = new WeakReference<>(activity);
    }

    public void searchBankApi(String query, boolean searchByName){
        // An empty query, length 0, shows a fill-in error and sends no request.
        if(query.length() < 1){
            getMvpView().showFillSearchError();
        } else {
            getMvpView().showSearchProgress();

            SearchBankParams params = new SearchBankParams(query);
            // Both endpoints take the same params and share one success and one error callback.
            if(searchByName){
                mDataManager.searchBankByName(params).subscribe(getSearchBankResponseAction(),
                        getThrowableAction());
            } else {
                mDataManager.searchBankByNumber(params).subscribe(getSearchBankResponseAction(),
                        getThrowableAction());
            }

        }
    }
    //endregion

    //region error & success callbacks
    private Action1<SearchBankResponse> getSearchBankResponseAction(){
        return searchBankResponse -> {
            getMvpView().hideProgress();
            // The results replace the previous list contents rather than adding to them.
            setBanks(searchBankResponse.getBanks());
            getMvpView().notifyList();
        };
    }

    private Action1<Throwable> getThrowableAction(){
        return throwable -> {
            if(isViewAttached()){
                getMvpView().hideProgress();
                if(throwable instanceof RestException){
                    RestException exception = (RestException) throwable;
                    // Only the first server error is shown, and a null first entry shows nothing.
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
    //endregion

    //region item click callback
    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        // Loading progress shown here is hidden by both login form callbacks.
        getMvpView().showLoadingProgress();
        Bank selectedBank = mBanks.get(position);
        mDataManager.getLoginForm(new GetLoginFormParams(selectedBank.getBankId()))
                .subscribe(getGetLoginFormResponseAction(),
                           getThrowableActionGetLoginForm());
    }
    //endregion

    //region error & success callbacks
    private Action1<GetLoginFormResponse> getGetLoginFormResponseAction(){
        return getLoginFormResponse -> {
            getMvpView().hideProgress();
            // The bank id comes from the response, not from the tapped list entry.
            getMvpView().switchLoginFormFragment(getLoginFormResponse.getBankId(), getLoginFormResponse.getForm());
        };
    }

    private Action1<Throwable> getThrowableActionGetLoginForm(){
        return throwable -> {
            // itemId starts empty, so goToAccountsFragment shows the message unless an item_id is
            // read first.
            String itemId = "";
            if(isViewAttached()){
                getMvpView().hideProgress();
                if(throwable instanceof RestExceptionGetLoginForm){
                    RestExceptionGetLoginForm exception = (RestExceptionGetLoginForm) throwable;

                    try {
                        JsonObject jsonObject = exception.getErrors();
                        // The messages sit under the "errorsArray" key and are converted by Gson
                        // into a list of strings.
                        JsonElement jsonElement = jsonObject.get("errorsArray");
                        List<String> errorsList = new Gson().fromJson(jsonElement,
                                new TypeToken<List<String>>(){}.getType());

                        /*
                        * An already verified account is handled with the item id and
                        * item account id sent in the error body.*/
                        if(errorsList != null && errorsList.get(0) != null){
                            // The match is exact, so any other wording falls through to a plain
                            // error message.
                            if(errorsList.get(0).equals("You have already verified account")){
                                try{
                                    if(jsonObject.get("item_id") != null){
                                        // A missing item_id leaves itemId empty, which later means
                                        // the message is shown instead of the accounts list.
                                        itemId = jsonObject.get("item_id").getAsString();
                                    } else {
                                        itemId = "";
                                    }
                                    if(jsonObject.get("item_account_id") != null){
                                        String itemAccountId = jsonObject.get("item_account_id").getAsString();
                                        // An empty or null account id means no account was chosen
                                        // yet.
                                        if(itemAccountId == null || itemAccountId.equals("")){
                                            /*No item account id, so go to the list of available accounts*/
                                            goToAccountsFragment(itemId, errorsList.get(0));
                                        } else {
                                            /*Item account already set, so ask for money directly*/
                                            mActivity.get().showBigProgressDialog();
                                            // The dialog shown above is dismissed only by the
                                            // askForMoney callbacks.
                                            mDataManager.askForMoney().subscribe(askMoneyResponseAction1(), askMoneyThrowableAction1());
                                            // The flag is set when the funding request is issued.
                                            Step2Activity.needUpdateUserUIAfterBankAgg = true;
                                        }
                                    } else {
                                        /*No item account id, so go to the list of available accounts*/
                                        goToAccountsFragment(itemId, errorsList.get(0));
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                    // Any failure reading the ids falls back to the accounts path
                                    // with whatever itemId was read so far. For example, if
                                    // item_id is read and item_account_id then fails getAsString,
                                    // the accounts list for that item opens.
                                    goToAccountsFragment(itemId, errorsList.get(0));
                                }
                            } else {
                                // Any other first error is shown as the server sent it.
                                getMvpView().showError(errorsList.get(0));
                            }
                        } else {
                            // A null list, or a null first entry, falls back to the exception's
                            // own message.
                            getMvpView().showError(throwable.getMessage());
                        }


                    }catch (Exception ex){
                        ex.printStackTrace();
                        // A failure before the ids are read, such as a missing errors object, also
                        // shows the exception's message.
                        getMvpView().showError(throwable.getMessage());
                    }

                } else {
                    // Throwables of any other type show their message only.
                    getMvpView().showError(throwable.getMessage());
                }
            }
        };
    }
    //endregion

    public List<Bank> getBanks() {
        return mBanks;
    }

    private void setBanks(List<Bank> banks) {
        this.mBanks.clear();
        this.mBanks.addAll(banks);
    }

    private void goToAccountsFragment(String itemId, String accountStatus){
        // A null or empty itemId shows the server message instead. For example, itemId "" shows
        // "You have already verified account".
        if(itemId != null && !itemId.equals("")){
            getMvpView().switchAccountsFragment(itemId);
        } else {
            /*Show the message received from the server*/
            getMvpView().showError(accountStatus);
        }
    }

    private Action1<AskForMoneyResponse> askMoneyResponseAction1() {
        return askMoneyResponse -> {
            // The whole back stack is popped before the result screen is shown.
            mActivity.get().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Only the exact status "DECLINE" leads to the decline screen; any other status goes
            // to the approved screen, and each gets the first message.
            if(askMoneyResponse.getStatus().equals("DECLINE")) {
                mActivity.get().switchFragment(DeclineFragment.newInstance(askMoneyResponse.getMessages().get(0)));
            }
            else {
                mActivity.get().switchFragment(ApprovedFragment.newInstance(askMoneyResponse.getMessages().get(0)));
            }
            mActivity.get().dismissBigProgressDialog();
        };
    }

    private Action1<Throwable> askMoneyThrowableAction1(){
        return throwable -> {
            if(mActivity.get() != null){
                if(throwable instanceof RestException){
                    RestException exception = (RestException) throwable;
                    if(exception.getErrors() != null){
                        String errorMessage = exception.getErrors().get(0);
                        if(errorMessage != null){
                            mActivity.get().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            // A REST failure with a first message replaces the flow with the refer
                            // screen, which shows that message.
                            mActivity.get().switchFragment(ReferFragment.newInstance(errorMessage));
                        }
                    }
                } else {
                    //not a rest error, so show its message and jump to MenuActivity
                    mActivity.get().showError(throwable.getMessage());
                    mActivity.get().startActivity(new Intent(mActivity.get(), MenuActivity.class));
                    // A non-REST failure leaves the step flow for MenuActivity and finishes this
                    // activity.
                    mActivity.get().finish();
                }
                // The dialog is dismissed in every branch while the activity is present.
                mActivity.get().dismissBigProgressDialog();
            }
        };
    }
}
