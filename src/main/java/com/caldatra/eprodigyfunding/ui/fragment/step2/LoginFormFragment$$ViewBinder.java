/*
 * Looks up the required login_form_container view, casts it into the fragment's mFormContainer
 * field, and clears that field on unbind, so the form can only be built between bind and unbind.
 */
package com.caldatra.eprodigyfunding.ui.fragment.step2;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;

public class LoginFormFragment$$ViewBinder<T extends LoginFormFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_form_container, "field 'mFormContainer'");
    target.mFormContainer = finder.castView(view, R.id.login_form_container, "field 'mFormContainer'");
  }

  @Override
  public void unbind(T target) {
    target.mFormContainer = null;
  }
}
