/*
 * Shows a fixed list of label and value pairs; each row takes element 0 of its array as the label
 * and element 1 as the value.
 */
package com.w38s.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvenix.R;

import java.util.ArrayList;

// label and value rows of a transaction's details
public class ReceiptItemAdapter extends RecyclerView.Adapter<ReceiptItemAdapter.ViewHolder> {
    /**
     * The caller's list is kept as given, not copied. Each array needs at least two elements, or
     * binding throws ArrayIndexOutOfBoundsException.
     */
    private final ArrayList<String[]> rows;

    public ReceiptItemAdapter(ArrayList<String[]> rows) {
        this.rows = rows;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.receipt_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // For example, the row {"Total", "Rp 10.000"} shows Total as the label and Rp 10.000 as
        // the value.
        holder.label.setText(rows.get(position)[0]);
        holder.value.setText(rows.get(position)[1]);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label, value;

        ViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.label);
            value = view.findViewById(R.id.value);
        }
    }
}
