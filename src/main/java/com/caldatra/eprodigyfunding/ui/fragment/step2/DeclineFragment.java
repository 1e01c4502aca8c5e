/*
 * Shows why the application was declined and offers two exits: send an appeal or leave for the
 * menu. The reason arrives through newInstance arguments and is shown once the views are bound.
 * appeal checks the text field and passes its contents to DeclinePresenter.appealApi, and the
 * presenter reports back through the progress, appeal-sent, error and startStep1Activity methods.
 * Both appeal and startStep1Activity set Step2Activity.needUpdateUserUIAfterBankAgg to true.
 */
package com.caldatra.eprodigyfunding.ui.fragment.step2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.base.BaseFragment;
import com.caldatra.eprodigyfunding.newLogic2019.MenuActivity;
import com.caldatra.eprodigyfunding.newLogic2019.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.presenter.step2.DeclinePresenter;
import com.caldatra.eprodigyfunding.ui.activity.Step2Activity;
import com.caldatra.eprodigyfunding.ui.widget.TextField;
import com.caldatra.eprodigyfunding.view.DeclineView;

public class DeclineFragment extends BaseFragment implements DeclineView {

    private static final String KEY_DECLINE_REASON = "decline_reason";

    public static DeclineFragment newInstance(String declineReason){
        Bundle args = new Bundle();
        args.putString(KEY_DECLINE_REASON, declineReason);

        DeclineFragment fragment = new DeclineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    TextView mDeclineReasonView;
    TextField mAppealView;


    private DeclinePresenter mPresenter;
    /**
     * Null if there were no arguments; the TextView then shows empty text.
     */
    private String mDeclineReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mDeclineReason = getArguments().getString(KEY_DECLINE_REASON);
        }
        mPresenter = new DeclinePresenter(mDataManager);
        // Keeps the soft keyboard hidden when the window first shows, even though the layout holds
        // the appeal text field.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        mPresenter.detachView();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_decline, container, false);
        ButterKnife.bind(this, fragmentView);
        mPresenter.attachView(this);

        mDeclineReasonView.setText(mDeclineReason);

        return fragmentView;
    }

    void finish(){
        startStep1Activity();
    }

    void appeal(){
        // The flag is set before validation, so it becomes true even when the appeal is empty and
        // nothing is sent.
        Step2Activity.needUpdateUserUIAfterBankAgg = true;
        // Example: a blank field shows error_empy_field and makes no API call; any nonempty text
        // is passed to appealApi unchanged.
        if(!mAppealView.getText().isEmpty()) {
            mPresenter.appealApi(mAppealView.getText());
        }else{
            showError(getResources().getString(R.string.error_empy_field));
        }
    }

    @Override
    public void startStep1Activity() {
        Step2Activity.needUpdateUserUIAfterBankAgg = true;
        // Launches MenuActivity and then finishes the host activity, so going back does not return
        // to this decline screen.
        startActivity(new Intent(getContext(), MenuActivity.class));
        mActivity.finish();
    }

    @Override
    public void showProgress() {
        showProgressDialog(R.string.sending_appeal);
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    @Override
    public void showAppealSent() {
        Toast.makeText(getContext(), R.string.appeal_sent, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String error) {
        ParseErrorHelper.showErrorToastOrDialog(getContext(), error);
    }
}
