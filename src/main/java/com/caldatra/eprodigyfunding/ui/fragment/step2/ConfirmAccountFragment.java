/*
 * Asks the user to confirm the chosen bank account. newInstance packs the bank item id, account id
 * and account name into arguments. onCreate passes the two ids, the data manager and the host
 * activity to a ConfirmAccountPresenter and keeps the name for display. onCreateView binds the
 * views, attaches the presenter, installs the toolbar as the action bar and shows the name.
 * Tapping the process button calls selectAccountApi, and the presenter reports back through the
 * progress and error methods.
 */
package com.caldatra.eprodigyfunding.ui.fragment.step2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.base.BaseFragment;
import com.caldatra.eprodigyfunding.newLogic2019.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.presenter.step2.ConfirmAccountPresenter;
import com.caldatra.eprodigyfunding.ui.activity.Step2Activity;
import com.caldatra.eprodigyfunding.view.ConfirmAccountView;

public class ConfirmAccountFragment extends BaseFragment implements ConfirmAccountView {

    private static final String KEY_BANK_ITEM_ID = "bank_item_id";
    private static final String KEY_BANK_ACCOUNT_ID = "bank_account_id";
    private static final String KEY_BANK_ACCOUNT_NAME = "bank_account_name";

    public static ConfirmAccountFragment newInstance(String bankItemId, String bankAccountId, String bankAccountName){
        Bundle args = new Bundle();
        args.putString(KEY_BANK_ITEM_ID, bankItemId);
        args.putString(KEY_BANK_ACCOUNT_ID, bankAccountId);
        args.putString(KEY_BANK_ACCOUNT_NAME, bankAccountName);

        ConfirmAccountFragment fragment = new ConfirmAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    Toolbar mToolbar;
    TextView mAccountNameView;

    private ConfirmAccountPresenter mPresenter;
    private ActionBar mActionBar;
    /**
     * Read in onCreate and displayed in onCreateView; stays null when the fragment has no
     * arguments, and a TextView shows null text as empty.
     */
    private String mAccountName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String bankItemId = "";
        String bankAccountId = "";
        if(getArguments() != null){
            bankItemId = getArguments().getString(KEY_BANK_ITEM_ID);
            bankAccountId = getArguments().getString(KEY_BANK_ACCOUNT_ID);
            mAccountName = getArguments().getString(KEY_BANK_ACCOUNT_NAME);
        }

        // The cast requires the host to be a Step2Activity; any other host makes onCreate throw
        // ClassCastException.
        mPresenter = new ConfirmAccountPresenter(mDataManager, (Step2Activity)mActivity, bankItemId, bankAccountId);
    }

    @Override
    public void onDestroyView() {
        mPresenter.detachView();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_confirm_account, container, false);
        ButterKnife.bind(this, fragmentView);
        mPresenter.attachView(this);

        // getSupportActionBar below returns the bar created from this toolbar, so the order
        // matters; the empty title keeps a default title from showing beside the up arrow.
        mActivity.setSupportActionBar(mToolbar);

        mActionBar = mActivity.getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("");

        mAccountNameView.setText(mAccountName);

        return fragmentView;
    }

    /**
     * Called from the process button's click listener; it only hands control to the presenter's
     * selectAccountApi.
     */
    void accountConfirmed(){
        mPresenter.selectAccountApi();
    }

    @Override
    public void showBigLoadingProgress() {
        showBigProgressDialog();
    }

    @Override
    public void hideBigLoadingProgress() {
        dismissBigProgressDialog();
    }

    @Override
    public void showError(String error) {
        ParseErrorHelper.showErrorToastOrDialog(getContext(), error);
    }
}
