/*
 * Connects the activity's view fields to views in the inflated layout by resource id, and clears
 * them again on unbind. `bind` looks up each view with `findRequiredView`, then casts it to the
 * field's declared type. The quoted field names are only used in the error raised when a view is
 * missing or has the wrong type. `mStateUnderLine` is stored as a plain `View` with no cast.
 */
package com.caldatra.eprodigyfunding;

import android.view.View;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.others.view.NoDefaultSpinner;
import com.caldatra.eprodigyfunding.others.view.TextField;

public class BusInfoActivity$$ViewBinder<T extends com.caldatra.eprodigyfunding.BusInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup uses `findRequiredView`, so a layout without one of these ids makes binding
    // fail at once instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.legal_business_name, "field 'mBusinessName'");
    target.mBusinessName = (TextField) finder.castView(view, R.id.legal_business_name, "field 'mBusinessName'");
    view = finder.findRequiredView(source, R.id.zip_code, "field 'mZipCode'");
    target.mZipCode = (TextField) finder.castView(view, R.id.zip_code, "field 'mZipCode'");
    view = finder.findRequiredView(source, R.id.federal_tax_id, "field 'mFederalTaxId'");
    target.mFederalTaxId = (TextField) finder.castView(view, R.id.federal_tax_id, "field 'mFederalTaxId'");
    view = finder.findRequiredView(source, R.id.dba, "field 'mDba'");
    target.mDba = (TextField) finder.castView(view, R.id.dba, "field 'mDba'");
    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = (TextField) finder.castView(view, R.id.city, "field 'mCity'");
    view = finder.findRequiredView(source, R.id.business_address, "field 'mBusinessAddress'");
    target.mBusinessAddress = (TextField) finder.castView(view, R.id.business_address, "field 'mBusinessAddress'");
    view = finder.findRequiredView(source, R.id.state, "field 'mState'");
    target.mState = (NoDefaultSpinner) finder.castView(view, R.id.state, "field 'mState'");
    view = finder.findRequiredView(source, R.id.state_underline, "field 'mStateUnderLine'");
    target.mStateUnderLine = view;
  }

  @Override public void unbind(T target) {
    // Sets every field that `bind` assigned back to null, so the activity no longer holds views
    // once it is unbound.
    target.mBusinessName = null;
    target.mZipCode = null;
    target.mFederalTaxId = null;
    target.mDba = null;
    target.mCity = null;
    target.mBusinessAddress = null;
    target.mState = null;
    target.mStateUnderLine = null;
  }
}
