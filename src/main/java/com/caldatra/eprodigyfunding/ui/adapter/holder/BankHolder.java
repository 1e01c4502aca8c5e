/*
 * Row holder whose two TextViews are filled by ButterKnife.bind in the constructor, so
 * BanksAdapter can set their text right after creation.
 */
package com.caldatra.eprodigyfunding.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class BankHolder extends RecyclerView.ViewHolder {

    public TextView bankName;
    public TextView bankUrl;

    public BankHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
