/*
 * Loads the bank accounts of one item from the server and keeps them in a list that the view reads
 * through getAccounts. A tapped row becomes a request to open the confirm screen for that account.
 * attachView starts the request. The success callback replaces the list contents and asks the view
 * to redraw. onItemClicked reads the same list by position, so row positions must follow the list
 * order.
 */
package com.caldatra.eprodigyfunding.presenter.step2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.caldatra.eprodigyfunding.base.BasePresenter;
import com.caldatra.eprodigyfunding.rest.DataManager;
import com.caldatra.eprodigyfunding.rest.model.GetItemAccountsParams;
import com.caldatra.eprodigyfunding.rest.model.GetItemAccountsResponse;
import com.caldatra.eprodigyfunding.rest.model.model.BankAccount;
import com.caldatra.eprodigyfunding.utils.ItemClickSupport;
import com.caldatra.eprodigyfunding.view.AccountsView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class AccountsPresenter extends BasePresenter<AccountsView> implements ItemClickSupport.OnItemClickListener {

    /**
     * getAccounts returns this same instance, which is refilled in place. A holder of the
     * reference therefore sees new accounts after notifyList without being handed a new list.
     */
    private List<BankAccount> mAccounts = new ArrayList<>();
    private String mItemId;

    //region constructor and API call
    public AccountsPresenter(DataManager dataManager, String itemId){
        super(dataManager);
        mItemId = itemId;
    }

    @Override
    public void attachView(AccountsView mvpView) {
        super.attachView(mvpView);
        // Only an empty list triggers a fetch, so attaching again after a load reuses the cached
        // accounts. A load that returned no accounts is fetched again on the next attach.
        if(mAccounts.size() == 0){
            getAccountsApi();
        }
    }

    private void getAccountsApi(){
        getMvpView().showLoadingProgress();
        mDataManager.getItemAccounts(new GetItemAccountsParams(mItemId))
                .subscribe(getGetItemAccountsResponseAction1(),
                        getAccountsThrowableAction1());
    }
    //endregion

    //region error & success callbacks
    private Action1<Throwable> getAccountsThrowableAction1(){
        // On failure only the spinner is hidden: no message is shown and the list keeps its
        // previous contents.
        return throwable -> getMvpView().hideLoadingProgress();
    }

    private Action1<GetItemAccountsResponse> getGetItemAccountsResponseAction1(){
        return getItemAccountsResponse -> {
            getMvpView().hideLoadingProgress();
            mAccounts.clear();
            mAccounts.addAll(getItemAccountsResponse.getAccounts());
            getMvpView().notifyList();
        };
    }
    //endregion

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        BankAccount account = mAccounts.get(position);
        // The numeric account id is passed on as a String, next to the item id this presenter was
        // built with.
        getMvpView().startConfirmAccountFragment(mItemId, String.valueOf(account.getAccountId()), account.getAccountName());
    }

    public List<BankAccount> getAccounts() {
        return mAccounts;
    }
}
