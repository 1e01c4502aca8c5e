/*
 * Builds a bank login form at runtime from login elements the presenter supplies. It adds text
 * fields, labelled spinners, checkboxes and a done button to one container, then gathers the
 * entered values into a name-to-value map when done is tapped. The arguments from the two
 * factories are read in onCreate to create the presenter. The view is bound and the presenter
 * attached in onCreateView, and both are released in onDestroyView. The just-refresh flag decides
 * whether the map goes to the refresh call or to the login-form post.
 */
package com.caldatra.eprodigyfunding.ui.fragment.step2;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.base.BaseFragment;
import com.caldatra.eprodigyfunding.newLogic2019.api.ParseErrorHelper;
import com.caldatra.eprodigyfunding.presenter.step2.LoginFormPresenter;
import com.caldatra.eprodigyfunding.rest.model.model.LoginElement;
import com.caldatra.eprodigyfunding.rest.model.model.ValidValues;
import com.caldatra.eprodigyfunding.ui.activity.Step2Activity;
import com.caldatra.eprodigyfunding.ui.widget.TextField;
import com.caldatra.eprodigyfunding.utils.ColorUtil;
import com.caldatra.eprodigyfunding.utils.Converter;
import com.caldatra.eprodigyfunding.view.LoginFormView;

import java.util.HashMap;

public class LoginFormFragment extends BaseFragment implements LoginFormView, View.OnClickListener {

    /**
     * Argument keys shared by both factory methods and by onCreate, so the three must stay in
     * step.
     */
    private static final String KEY_BANK_ID = "bank_id";
    private static final String KEY_LOGIN_FORM_JSON = "login_form_json";
    private static final String KEY_CALL_JUST_REFRESH = "call_just_refresh";
    /**
     * Set by the generated view binder. Every form widget is added as a child here, and onClick
     * reads the children back in order.
     */
    LinearLayout mFormContainer;
    private LoginFormPresenter mPresenter;

    public LoginFormFragment() {
    }

    /**
     * Creates a fragment whose submit posts the login form; the refresh flag is not stored, so
     * onCreate reads it as false.
     */
    public static LoginFormFragment newInstance(String bankId, String loginFormJson) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_ID, bankId);
        bundle.putString(KEY_LOGIN_FORM_JSON, loginFormJson);
        LoginFormFragment fragment = new LoginFormFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as newInstance, but the refresh flag is stored as true, which makes onClick call
     * refreshItemApi instead of the post.
     */
    public static LoginFormFragment newJustRefreshInstance(String bankId, String loginFormJson) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_ID, bankId);
        bundle.putString(KEY_LOGIN_FORM_JSON, loginFormJson);
        bundle.putBoolean(KEY_CALL_JUST_REFRESH, true);
        LoginFormFragment fragment = new LoginFormFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bankId = null;
        String loginFormJson = null;
        boolean isCallJustRefresh = false;
        // With no arguments the presenter gets a null bank id, a null form JSON and the flag
        // false. The cast below needs the fragment to be hosted by Step2Activity, or it throws
        // ClassCastException.
        if (getArguments() != null) {
            bankId = getArguments().getString(KEY_BANK_ID);
            loginFormJson = getArguments().getString(KEY_LOGIN_FORM_JSON);
            isCallJustRefresh = getArguments().getBoolean(KEY_CALL_JUST_REFRESH, false);
        }
        mPresenter = new LoginFormPresenter(mDataManager, (Step2Activity) mActivity, bankId, loginFormJson, isCallJustRefresh);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before ButterKnife nulls mFormContainer.
        mPresenter.detachView();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_form, container, false);
        // Binding comes first so that mFormContainer is already set when the presenter is attached
        // and starts calling the form-building methods.
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Keys are each widget's plain tag, the element name. Two widgets with the same name leave
        // only the later one's value in the map.
        HashMap<String, String> loginFormElements = new HashMap<>();
        // the last child is the done button
        for (int i = 0; i < mFormContainer.getChildCount() - 1; i++) {
            View child = mFormContainer.getChildAt(i);
            if (child instanceof Spinner) {
                // The spinner shows display values, but the value sent is taken from the stored
                // ValidValues at the selected position, so both lists must line up; selecting
                // position 2 sends element 2 of the valid values.
                ValidValues validValues = (ValidValues) child.getTag(R.id.tag_login_form_valid_values_id);
                int selectedCheckItemId = ((Spinner) child).getSelectedItemPosition();
                String key = (String) child.getTag();
                String value = (String) validValues.getElements().get(selectedCheckItemId);
                loginFormElements.put(key, value);
            } else if (child instanceof TextField) {
                String key = (String) child.getTag();
                String value = ((TextField) child).getText();
                loginFormElements.put(key, value);
            } else if (child instanceof CheckBox) {
                String key = (String) child.getTag();
                String selectedValue;
                // A checked box sends the value stored when it was built, and an unchecked one
                // sends an empty string, so its key is always present in the map.
                if (((CheckBox) child).isChecked()) {
                    selectedValue = (String) child.getTag(R.id.tag_login_form_value_id);
                } else {
                    selectedValue = "";
                }
                loginFormElements.put(key, selectedValue);
            }
        }
        if (mPresenter.isCallJustRefresh()) {
            mPresenter.refreshItemApi(loginFormElements);
        } else {
            mPresenter.postLoginFormApi(loginFormElements);
        }
    }

    @Override
    public void clearForm() {
        // This removes every child, including the done button, so a rebuild has to add the button
        // again as the last child.
        mFormContainer.removeAllViewsInLayout();
    }

    @Override
    public void addTextField(LoginElement loginElement) {
        TextField editText = new TextField(getContext(), null);
        editText.setHint(loginElement.getDisplayName());
        editText.setTag(loginElement.getName());
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only the exact field type PASSWORD gets password input and masked display. Any other
        // type stays a plain text field.
        if (loginElement.getFieldType().equals("PASSWORD")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setShowAsPwd(true);
        }
        mFormContainer.addView(editText);
    }

    @Override
    public void addSpinner(LoginElement loginElement) {
        // The label is a separate child placed just before the spinner; onClick skips it.
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.START;
        // A 10 dp left inset is converted to pixels for this device.
        layoutParams.setMargins(Converter.dpToPx(getContext(), 10), 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(12f);
        textView.setText(loginElement.getDisplayName());
        mFormContainer.addView(textView);

        Spinner spinner = new Spinner(getContext(), null);
        ColorUtil.setSpinnerPrimaryColor(getContext(), spinner);
        // The plain tag carries the map key, and the keyed tag carries the valid values that
        // onClick maps the selected position into.
        spinner.setTag(loginElement.getName());
        spinner.setTag(R.id.tag_login_form_valid_values_id, loginElement.getValidValues());
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, loginElement.getDisplayValidValues().getElements()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The -10 is in raw pixels, not dp, and pulls the spinner up toward its label.
        params.setMargins(0, -10, 0, 0);
        spinner.setLayoutParams(params);
        mFormContainer.addView(spinner);
    }

    @Override
    public void addCheckBox(LoginElement loginElement) {
        CheckBox checkBox = (CheckBox) View.inflate(getContext(), R.layout.check_box, null);
        checkBox.setText(loginElement.getDisplayName());
        checkBox.setTag(loginElement.getName());
        // This keyed tag holds the value onClick sends when the box is checked.
        checkBox.setTag(R.id.tag_login_form_value_id, loginElement.getValue());
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mFormContainer.addView(checkBox);
    }

    @Override
    public void addDoneButton() {
        Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.button_view, null);
        button.setText(R.string.done);
        button.setId(R.id.done);
        // The fragment itself handles the click, and onClick does not check which view was tapped.
        button.setOnClickListener(this);
        mFormContainer.addView(button);
    }

    @Override
    public void showProgressDialog() {
        showBigProgressDialog();
    }

    @Override
    public void hideProgressDialog() {
        dismissBigProgressDialog();
    }

    @Override
    public void switchAccountsFragment(String itemId) {
        // The inclusive pop with a null name clears every back stack entry, so no earlier step-2
        // screen stays behind the accounts screen.
        mActivity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        switchFragment(AccountsFragment.newInstance(itemId));
    }

    @Override
    public void showError(String errorMessage) {
        ParseErrorHelper.showErrorToastOrDialog(getContext(), errorMessage);
    }
}
