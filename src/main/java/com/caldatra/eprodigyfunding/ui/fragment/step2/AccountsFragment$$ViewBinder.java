/*
 * Assigns the accounts RecyclerView from the fragment layout to AccountsFragment.mAccountsRecycler
 * during binding and clears it in unbind. Binding throws if the id is absent or the view is not a
 * RecyclerView, so the layout must contain one.
 */
package com.caldatra.eprodigyfunding.ui.fragment.step2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;

public class AccountsFragment$$ViewBinder<T extends AccountsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.accounts, "field 'mAccountsRecycler'");
    target.mAccountsRecycler = (RecyclerView) finder.castView(view, R.id.accounts, "field 'mAccountsRecycler'");
  }

  @Override
  public void unbind(T target) {
    target.mAccountsRecycler = null;
  }
}
