/*
 * Lets the user search banks by name or by number and shows the results in a list whose data is
 * the presenter's bank list. A search button sends the typed text and mode to the presenter. The
 * presenter then drives progress dialogs, list refreshes and errors through the view callbacks. It
 * also moves the user on to the login form, the account confirmation screen or the accounts
 * screen. The presenter is created in onCreate, attached after binding in onCreateView, and
 * detached in onDestroyView.
 */
package com.caldatra.eprodigyfunding.ui.fragment.step2;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.base.BaseFragment;
import com.caldatra.eprodigyfunding.newLogic2019.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.presenter.step2.SearchBankPresenter;
import com.caldatra.eprodigyfunding.ui.activity.Step2Activity;
import com.caldatra.eprodigyfunding.ui.adapter.BanksAdapter;
import com.caldatra.eprodigyfunding.utils.ItemClickSupport;
import com.caldatra.eprodigyfunding.view.AccountsView;
import com.caldatra.eprodigyfunding.view.SearchBankView;

public class SearchBankFragment extends BaseFragment implements SearchBankView, AccountsView, RadioGroup.OnCheckedChangeListener {

    EditText mBankSearch;
    RadioGroup mBankSearchGroup;
    RecyclerView mBanksRecycler;
    TextView mNoResult;
    private SearchBankPresenter mPresenter;
    private BanksAdapter mBanksAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the fragment to be hosted by Step2Activity.
        mPresenter = new SearchBankPresenter(mDataManager, (Step2Activity) mActivity);
    }

    @Override
    public void onDestroyView() {
        mPresenter.detachView();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_bank, container, false);
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);
        // The recycler is set up after attachView so the adapter is built over the attached
        // presenter's bank list.
        initRecycler();
        mBankSearchGroup.setOnCheckedChangeListener(this);
        return view;
    }

    private void initRecycler() {
        // The adapter wraps the list from getBanks. notifyList reads the same getter for the empty
        // state and then tells the adapter to redraw.
        mBanksAdapter = new BanksAdapter(mPresenter.getBanks());
        mBanksRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mBanksRecycler.setAdapter(mBanksAdapter);
        // Taps on list items go straight to the presenter as its item click listener.
        ItemClickSupport.addTo(mBanksRecycler).setOnItemClickListener(mPresenter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching mode clears the text so a name typed earlier is not kept in number mode. An
        // unknown id leaves the input type unchanged.
        mBankSearch.setText("");
        if (checkedId == R.id.search_bank_by_name) {
            mBankSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (checkedId == R.id.search_bank_by_number) {
            mBankSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    void searchBank() {
        // Any checked id other than by-name, including no selection, sends the search as by
        // number.
        boolean isByName = mBankSearchGroup.getCheckedRadioButtonId() == R.id.search_bank_by_name;
        mPresenter.searchBankApi(mBankSearch.getText().toString(), isByName);
    }

    @Override
    public void showSearchProgress() {
        showProgressDialog(R.string.searching);
    }

    @Override
    public void showLoadingProgress() {
        showProgressDialog(R.string.loading_wait);
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    @Override
    public void notifyList() {
        // An empty bank list shows the no-result label, and a non-empty one hides it with GONE so
        // it takes no space.
        if (mPresenter.getBanks().size() == 0) {
            mNoResult.setVisibility(View.VISIBLE);
        } else {
            mNoResult.setVisibility(View.GONE);
        }
        mBanksAdapter.notifyDataSetChanged();
    }

    @Override
    public void showFillSearchError() {
        showError(getString(R.string.error_fill_search));
    }

    @Override
    public void switchLoginFormFragment(String bankId, String loginFormJson) {
        switchFragment(LoginFormFragment.newInstance(bankId, loginFormJson));
    }

    @Override
    public void showError(String errorMessage) {
        ParseErrorHelper.showErrorToastOrDialog(getContext(), errorMessage);
    }

    @Override
    public void switchAccountsFragment(String itemId) {
        // Clears the whole back stack, inclusive, before showing the accounts screen.
        mActivity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        switchFragment(AccountsFragment.newInstance(itemId));
    }

    @Override
    public void startConfirmAccountFragment(String bankId, String itemId, String token) {
        startFragment(ConfirmAccountFragment.newInstance(bankId, itemId, token));
    }

    @Override
    public void hideLoadingProgress() {
        dismissProgressDialog();
    }

}
