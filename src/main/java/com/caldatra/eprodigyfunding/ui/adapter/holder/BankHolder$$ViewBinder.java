/*
 * Looks up the bank_name and bank_url views in a row, casts each to TextView and stores them in
 * BankHolder's fields. A missing id or wrong view type stops binding with an exception that names
 * the field. unbind clears both references.
 */
package com.caldatra.eprodigyfunding.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;

public class BankHolder$$ViewBinder<T extends BankHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bank_name, "field 'bankName'");
    target.bankName = (TextView) finder.castView(view, R.id.bank_name, "field 'bankName'");
    view = finder.findRequiredView(source, R.id.bank_url, "field 'bankUrl'");
    target.bankUrl = (TextView) finder.castView(view, R.id.bank_url, "field 'bankUrl'");
  }

  @Override
  public void unbind(T target) {
    target.bankName = null;
    target.bankUrl = null;
  }
}
