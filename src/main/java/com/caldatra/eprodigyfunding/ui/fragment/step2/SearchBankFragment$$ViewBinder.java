/*
 * Looks up the search text box, the search-mode radio group, the banks list and the no-result
 * label, and casts each into the fragment's fields. It also wires the search button to the
 * fragment's searchBank. Unbind nulls the four fields but leaves the button's listener in place.
 */
package com.caldatra.eprodigyfunding.ui.fragment.step2;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.caldatra.eprodigyfunding.R;

public class SearchBankFragment$$ViewBinder<T extends SearchBankFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_bank_text, "field 'mBankSearch'");
    target.mBankSearch = finder.castView(view, R.id.search_bank_text, "field 'mBankSearch'");
    view = finder.findRequiredView(source, R.id.search_bank_group, "field 'mBankSearchGroup'");
    target.mBankSearchGroup = finder.castView(view, R.id.search_bank_group, "field 'mBankSearchGroup'");
    view = finder.findRequiredView(source, R.id.banks, "field 'mBanksRecycler'");
    target.mBanksRecycler = finder.castView(view, R.id.banks, "field 'mBanksRecycler'");
    view = finder.findRequiredView(source, R.id.no_result, "field 'mNoResult'");
    target.mNoResult = finder.castView(view, R.id.no_result, "field 'mNoResult'");
    view = finder.findRequiredView(source, R.id.search, "method 'searchBank'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.searchBank();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are nulled here; the fragment's other state is kept.
    target.mBankSearch = null;
    target.mBankSearchGroup = null;
    target.mBanksRecycler = null;
    target.mNoResult = null;
  }
}
