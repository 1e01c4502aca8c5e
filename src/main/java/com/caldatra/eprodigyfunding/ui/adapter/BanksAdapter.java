/*
 * Adapts a list of Bank objects to RecyclerView rows, each a BankHolder showing the bank name and
 * its URL as plain text. The constructor's list is held by reference, so its size drives
 * getItemCount and later edits need a notify call to appear.
 */
package com.caldatra.eprodigyfunding.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.rest.model.model.Bank;
import com.caldatra.eprodigyfunding.ui.adapter.holder.BankHolder;

import java.util.List;

public class BanksAdapter extends RecyclerView.Adapter<BankHolder>{

    private List<Bank> mBanks;

    public BanksAdapter(List<Bank> banks){
        mBanks = banks;
    }

    @Override
    public BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // RecyclerView while RecyclerView does the attaching itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank, parent, false);
        return new BankHolder(v);
    }

    @Override
    public void onBindViewHolder(BankHolder holder, int position) {
        Bank item = mBanks.get(position);
        holder.bankName.setText(item.getBankName());
        holder.bankUrl.setText(item.getBankUrl());
    }

    @Override
    public int getItemCount() {
        return mBanks.size();
    }
}
