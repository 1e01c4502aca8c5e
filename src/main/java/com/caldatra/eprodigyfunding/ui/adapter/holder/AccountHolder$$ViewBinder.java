/*
 * Connects AccountHolder's accountName field to the account_name view of a row and clears it again
 * on unbind. findRequiredView and castView fail with an exception if the id is absent or is not a
 * TextView, naming the field in the message.
 */
package com.caldatra.eprodigyfunding.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;

public class AccountHolder$$ViewBinder<T extends AccountHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_name, "field 'accountName'");
    target.accountName = (TextView) finder.castView(view, R.id.account_name, "field 'accountName'");
  }

  @Override
  public void unbind(T target) {
    target.accountName = null;
  }
}
