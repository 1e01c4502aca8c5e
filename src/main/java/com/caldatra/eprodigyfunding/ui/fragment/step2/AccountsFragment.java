/*
 * Shows a list of bank accounts and lets the user pick one to confirm. newInstance stores an
 * account id in the arguments, and onCreate reads it into an AccountsPresenter. onCreateView binds
 * views, attaches the presenter and builds the recycler; onDestroyView reverses the attach and the
 * bind. The presenter, registered as the item click listener, drives the fragment back through the
 * AccountsView methods: progress, list refresh, errors and the move to ConfirmAccountFragment.
 */
package com.caldatra.eprodigyfunding.ui.fragment.step2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.base.BaseFragment;
import com.caldatra.eprodigyfunding.newLogic2019.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.presenter.step2.AccountsPresenter;
import com.caldatra.eprodigyfunding.ui.adapter.AccountsAdapter;
import com.caldatra.eprodigyfunding.utils.ItemClickSupport;
import com.caldatra.eprodigyfunding.view.AccountsView;

public class AccountsFragment extends BaseFragment implements AccountsView {

    private static final String KEY_ACCOUNT_ID = "account_id";

    public static AccountsFragment newInstance(String id){
        Bundle args = new Bundle();
        args.putString(KEY_ACCOUNT_ID, id);

        AccountsFragment fragment = new AccountsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Package-private so the binder in the same package can assign it; null before bind and after
     * unbind.
     */
    RecyclerView mAccountsRecycler;

    private AccountsPresenter mPresenter;
    private AccountsAdapter mAccountsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to an empty id when no arguments were set; if arguments exist without the key,
        // getString returns null and that is passed on instead.
        String accountId = "";
        if(getArguments() != null){
            accountId = getArguments().getString(KEY_ACCOUNT_ID);
        }
        mPresenter = new AccountsPresenter(mDataManager, accountId);
    }

    @Override
    public void onDestroyView() {
        // Detach comes before unbind, so the views are nulled only after the presenter no longer
        // has this fragment attached.
        mPresenter.detachView();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_accounts, container, false);
        // Binding has to precede initRecycler, which dereferences mAccountsRecycler and would hit
        // null otherwise.
        ButterKnife.bind(this, fragmentView);
        mPresenter.attachView(this);

        initRecycler();

        return fragmentView;
    }

    private void initRecycler(){
        // The adapter wraps the very list object getAccounts returns, so notifyList can show
        // changes made to that list without handing over new data.
        mAccountsAdapter = new AccountsAdapter(mPresenter.getAccounts());
        mAccountsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mAccountsRecycler.setAdapter(mAccountsAdapter);
        // Row taps are delivered to the presenter, which picks the account;
        // startConfirmAccountFragment below is the hook it can call.
        ItemClickSupport.addTo(mAccountsRecycler).setOnItemClickListener(mPresenter);
    }

    @Override
    public void startConfirmAccountFragment(String bankItemId, String bankAccountId, String bankAccountName) {
        startFragment(ConfirmAccountFragment.newInstance(bankItemId, bankAccountId, bankAccountName));
    }

    @Override
    public void showLoadingProgress() {
        showProgressDialog();
    }

    @Override
    public void hideLoadingProgress() {
        dismissProgressDialog();
    }

    @Override
    public void notifyList() {
        mAccountsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String error) {
        ParseErrorHelper.showErrorToastOrDialog(getContext(), error);
    }
}
