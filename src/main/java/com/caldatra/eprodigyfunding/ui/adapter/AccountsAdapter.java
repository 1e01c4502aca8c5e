/*
 * Adapts a list of BankAccount objects to RecyclerView rows, one AccountHolder per row, showing
 * only the account name. The adapter keeps the caller's list reference rather than a copy. Rows
 * therefore reflect whatever that list holds when RecyclerView binds them, and later edits show
 * only after a notify call.
 */
package com.caldatra.eprodigyfunding.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldatra.eprodigyfunding.R;
import com.caldatra.eprodigyfunding.rest.model.model.BankAccount;
import com.caldatra.eprodigyfunding.ui.adapter.holder.AccountHolder;

import java.util.List;

public class AccountsAdapter extends RecyclerView.Adapter<AccountHolder> {

    private List<BankAccount> mAccounts;

    public AccountsAdapter(List<BankAccount> accounts){
        mAccounts = accounts;
    }

    @Override
    public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);
        return new AccountHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountHolder holder, int position) {
        // The position comes from RecyclerView and stays below getItemCount, which is the current
        // size of the shared list.
        BankAccount account = mAccounts.get(position);
        holder.accountName.setText(account.getAccountName());
    }

    @Override
    public int getItemCount() {
        return mAccounts.size();
    }
}
