/*
 * Binds DeclineFragment's reason label and appeal text field and puts click listeners on the
 * finish and appeal buttons, which call the fragment's finish and appeal methods. Each listener is
 * a ButterKnife DebouncingOnClickListener, so a burst of taps yields one call. A missing id or a
 * view of the wrong type aborts binding with an exception naming the field or method.
 */
package com.caldatra.eprodigyfunding.ui.fragment.step2;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.ui.widget.TextField;

public class DeclineFragment$$ViewBinder<T extends DeclineFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.decline_reason, "field 'mDeclineReasonView'");
    target.mDeclineReasonView = (TextView) finder.castView(view, R.id.decline_reason, "field 'mDeclineReasonView'");
    view = finder.findRequiredView(source, R.id.appeal_text, "field 'mAppealView'");
    target.mAppealView = (TextField) finder.castView(view, R.id.appeal_text, "field 'mAppealView'");
    view = finder.findRequiredView(source, R.id.finish, "method 'finish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.finish();
      }
    });
    view = finder.findRequiredView(source, R.id.appeal, "method 'appeal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.appeal();
      }
    });
  }

  /**
   * Only the two fields are cleared; the button listeners stay on their views and still hold the
   * captured target.
   */
  @Override
  public void unbind(T target) {
    target.mDeclineReasonView = null;
    target.mAppealView = null;
  }
}
