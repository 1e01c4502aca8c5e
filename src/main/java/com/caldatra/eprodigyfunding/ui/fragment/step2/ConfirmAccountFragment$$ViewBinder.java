/*
 * Binds ConfirmAccountFragment's toolbar and account name views and wires the process button so a
 * tap calls accountConfirmed. The click goes through ButterKnife's DebouncingOnClickListener,
 * which drops repeated taps arriving before it re-enables, limiting duplicate confirmations.
 * unbind nulls the two fields but leaves the click listener on the button.
 */
package com.caldatra.eprodigyfunding.ui.fragment.step2;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.caldatra.eprodigyfunding.R;

public class ConfirmAccountFragment$$ViewBinder<T extends ConfirmAccountFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.tool_bar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.account_name, "field 'mAccountNameView'");
    target.mAccountNameView = (TextView) finder.castView(view, R.id.account_name, "field 'mAccountNameView'");
    // The button itself is not stored on the fragment; only its listener refers back to target.
    view = finder.findRequiredView(source, R.id.process, "method 'accountConfirmed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.accountConfirmed();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mAccountNameView = null;
  }
}
