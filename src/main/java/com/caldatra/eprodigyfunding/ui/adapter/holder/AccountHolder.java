/*
 * Row holder that exposes the account name TextView; the constructor calls ButterKnife.bind, which
 * fills accountName before the adapter's onBindViewHolder reads it.
 */
package com.caldatra.eprodigyfunding.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class AccountHolder extends RecyclerView.ViewHolder {

    public TextView accountName;

    public AccountHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
