/*
 * Holds balance history entries in an append-only list and binds each entry's description, date,
 * debit, credit and final balance into an inflated row. Callers grow the list one item at a time
 * with addItem, which appends and tells the RecyclerView about that one new position only. Each
 * ViewHolder looks up its five text views once per inflated row, so binding only sets text.
 */
package com.w38s.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.w38s.models.BalanceItem;
import com.zenvenix.R;

import java.util.ArrayList;
import java.util.List;

// rows of the balance history
public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.ViewHolder> {
    private final List<BalanceItem> items = new ArrayList<>();

    public void addItem(BalanceItem item) {
        items.add(item);
        // After the add, the new item's index is size minus one; for example, the third item is
        // announced at position 2.
        notifyItemInserted(items.size() - 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // list without being added twice.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BalanceItem item = items.get(position);
        holder.description.setText(item.getDescription());
        holder.date.setText(item.getDate());
        holder.debit.setText(item.getDebit());
        holder.credit.setText(item.getCredit());
        holder.finalBalance.setText(item.getFinalBalance());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView description, date, debit, credit, finalBalance;

        ViewHolder(View view) {
            super(view);
            description = view.findViewById(R.id.description);
            date = view.findViewById(R.id.date);
            debit = view.findViewById(R.id.debit);
            credit = view.findViewById(R.id.credit);
            finalBalance = view.findViewById(R.id.finalBalance);
        }
    }
}
