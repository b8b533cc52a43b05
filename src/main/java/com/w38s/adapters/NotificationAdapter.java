/*
 * Keeps notification items in a list that the screen can append to, replace in place or empty, and
 * binds each item to a row whose icon and title weight show whether it has been read. A click on a
 * row goes to the single listener with the row's current adapter position. The screen can then
 * look up the item with getItem and replace it with updateItem, which redraws just that row.
 */
package com.w38s.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.w38s.models.NotificationItem;
import com.zenvenix.R;

import java.util.ArrayList;
import java.util.List;

// rows of the notification list; an unread one has its title in bold
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View item, int position);
    }

    private final List<NotificationItem> items = new ArrayList<>();
    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addItem(NotificationItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public NotificationItem getItem(int position) {
        return items.get(position);
    }

    public void updateItem(NotificationItem item, int position) {
        items.set(position, item);
        // Only the changed row is rebound, so it picks up its new icon and title weight.
        notifyItemChanged(position);
    }

    public void clear() {
        // The count is taken before clearing. After clear the size is zero, and the removal would
        // announce no rows.
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        holder.icon.setImageResource(item.isAlreadyRead() ? R.drawable.ic_check_black_24dp : R.drawable.ic_info_outline_black_24dp);
        holder.title.setText(item.getTitle());
        // Both weights are set on every bind because rows are recycled. Setting only the bold case
        // would leave a reused row bold for a read item.
        holder.title.setTypeface(null, item.isAlreadyRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.date.setText(item.getDate());
        holder.message.setText(item.getMessage());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind time, so it stays correct
            // after items above it are inserted or removed.
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title, date, message;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            message = view.findViewById(R.id.message);
        }
    }
}
