/*
 * Holds the vouchers of a product list and binds each one to a card with its name, price, optional
 * image and a buy button. Card clicks and buy clicks go separately to one listener, by position.
 * The image mode starts from the session setting and changes through setShowImages, which rebinds
 * every row. removeItem and restoreItem let a caller take a voucher out and put it back at the
 * same index. Images load through Picasso with a rounded transformation only when the mode is on
 * and the voucher has an image URL.
 */
package com.w38s.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.w38s.data.AppSession;
import com.w38s.data.Checkout;
import com.w38s.utils.RoundedTransformation;
import com.zenvenix.R;

import java.util.ArrayList;
import java.util.List;

// cards of vouchers, with or without their images
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    public interface ProductClickListener {
        void onItemClick(int position);

        void onBuyClick(int position);
    }

    private final Context context;
    private final List<Checkout> items = new ArrayList<>();
    private ProductClickListener listener;
    /**
     * Read on every bind; a change takes effect through setShowImages, which rebinds all rows.
     */
    private boolean showImages;

    public ProductAdapter(Context context) {
        this.context = context;
        // the lists start in the session's mode, as their layout managers do
        this.showImages = AppSession.getInstance(context).isShowImages();
    }

    public void setClickListener(ProductClickListener listener) {
        this.listener = listener;
    }

    public void setShowImages(boolean showImages) {
        this.showImages = showImages;
        // The whole range is rebound, for example positions 0 to 9 for ten items, because each
        // row's image visibility is set in onBindViewHolder.
        notifyItemRangeChanged(0, items.size());
    }

    public Checkout getItem(int position) {
        return items.get(position);
    }

    public void addItem(Checkout item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The position must be between 0 and the current size, or the list add throws
     * IndexOutOfBoundsException.
     */
    public void restoreItem(int position, Checkout item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.product_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Checkout item = items.get(position);
        holder.name.setText(item.getVoucherName());
        holder.price.setText(item.getPriceText());
        holder.image.setVisibility(showImages ? View.VISIBLE : View.GONE);
        // An empty image URL is never passed to Picasso, which throws on an empty path.
        if (showImages && !item.getImage().isEmpty()) {
            Picasso.get().load(item.getImage()).transform(new RoundedTransformation(8, 0)).into(holder.image);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
        holder.buy.setOnClickListener(v -> {
            if (listener != null) listener.onBuyClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, price;
        final View buy;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            buy = view.findViewById(R.id.buy);
        }
    }
}
