/*
 * Copies the views of the owner-info layout into the package-private fields of an
 * OwnerInfoActivity, and clears them again. ButterKnife.bind(this) in the activity's onCreate
 * reaches bind, which looks up each id in source through the finder and casts the view to the
 * field's declared type. unbind sets the same ten fields back to null. Ids and field names must
 * match the layout and the activity's fields, since every lookup is required.
 */
package com.caldatra.eprodigyfunding.newLogic2019;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.ui.widget.TextField;

public class OwnerInfoActivity$$ViewBinder<T extends com.caldatra.eprodigyfunding.newLogic2019.OwnerInfoActivity> implements ButterKnife.ViewBinder<T>
{
  /**
   * Each quoted description is passed to the finder, so a missing id or a wrong view type is
   * reported against the named field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.owner_1_full_name, "field 'mOwner1FullName'");
    target.mOwner1FullName = finder.castView(view, R.id.owner_1_full_name, "field 'mOwner1FullName'");

    view = finder.findRequiredView(source, R.id.state, "field 'mState'");
    target.mState = finder.castView(view, R.id.state, "field 'mState'");

    // The underline is kept as a plain View with no cast; the activity only changes its
    // background.
    view = finder.findRequiredView(source, R.id.state_underline, "field 'mStateUnderLine'");
    target.mStateUnderLine = view;

    view = finder.findRequiredView(source, R.id.email_address, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email_address, "field 'mEmail'");

    view = finder.findRequiredView(source, R.id.home_address, "field 'mHomeAddress'");
    target.mHomeAddress = finder.castView(view, R.id.home_address, "field 'mHomeAddress'");

    view = finder.findRequiredView(source, R.id.zip_code, "field 'mZipCode'");
    target.mZipCode = finder.castView(view, R.id.zip_code, "field 'mZipCode'");

    view = finder.findRequiredView(source, R.id.owner_phone, "field 'mOwnerPhone'");
    target.mOwnerPhone = finder.castView(view, R.id.owner_phone, "field 'mOwnerPhone'");

    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");

    view = finder.findRequiredView(source, R.id.social_security, "field 'mSocialSecurity'");
    target.mSocialSecurity = finder.castView(view, R.id.social_security, "field 'mSocialSecurity'");

    view = finder.findRequiredView(source, R.id.date_of_birth, "field 'mDateOfBirth'");
    target.mDateOfBirth = finder.castView(view, R.id.date_of_birth, "field 'mDateOfBirth'");
  }

  /**
   * Clears exactly the fields that bind filled, so the activity keeps no view references after
   * unbinding.
   */
  @Override public void unbind(T target)
  {
    target.mOwner1FullName = null;
    target.mState = null;
    target.mStateUnderLine = null;
    target.mEmail = null;
    target.mHomeAddress = null;
    target.mZipCode = null;
    target.mOwnerPhone = null;
    target.mCity = null;
    target.mSocialSecurity = null;
    target.mDateOfBirth = null;
  }
}
