/*
 * Paints a swipe background for a RecyclerView row, taking the same arguments as
 * ItemTouchHelper.Callback.onChildDraw. The builder captures the canvas, view holder, horizontal
 * offset and action state. The optional colour and icon are then set, and build returns a
 * decorator whose draw paints one frame. Nothing is kept between frames, so a new builder is made
 * for every draw.
 */
package com.w38s.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

// draws a coloured background with an icon behind a row that is being swiped
public class SwipeBackgroundDecorator {
    private final SwipeBackgroundBuilder builder;

    private SwipeBackgroundDecorator(SwipeBackgroundBuilder builder) {
        this.builder = builder;
    }

    public void draw() {
        // Draws only during a swipe that has moved; drags and the rest position paint nothing.
        if (builder.actionState != ItemTouchHelper.ACTION_STATE_SWIPE || builder.dX == 0) return;
        View item = builder.viewHolder.itemView;
        // The background covers only the revealed strip: for a row from 0 to 1080, dX 200 gives 0
        // to 200, and dX -300 gives 780 to 1080.
        int left = builder.dX > 0 ? item.getLeft() : item.getRight() + (int) builder.dX;
        int right = builder.dX > 0 ? item.getLeft() + (int) builder.dX : item.getRight();
        ColorDrawable background = new ColorDrawable(builder.backgroundColor);
        background.setBounds(left, item.getTop(), right, item.getBottom());
        background.draw(builder.canvas);

        // An icon resource of 0 means no icon, so only the colour is drawn.
        Drawable icon = builder.iconRes == 0 ? null : ContextCompat.getDrawable(builder.context, builder.iconRes);
        if (icon == null) return;
        int size = icon.getIntrinsicHeight();
        // The same margin centres the icon vertically and sets its gap from the row's edge: row
        // height 120 with a 48 px icon gives margin 36.
        int margin = (item.getHeight() - size) / 2;
        int iconLeft = builder.dX > 0 ? item.getLeft() + margin : item.getRight() - margin - size;
        icon.setBounds(iconLeft, item.getTop() + margin, iconLeft + size, item.getTop() + margin + size);
        builder.canvas.save();
        // Clipping to the revealed strip shows the icon only as far as the row has moved, so it
        // slides into view instead of appearing whole.
        builder.canvas.clipRect(left, item.getTop(), right, item.getBottom());
        icon.draw(builder.canvas);
        builder.canvas.restore();
    }

    public static class SwipeBackgroundBuilder {
        private final Context context;
        private final Canvas canvas;
        private final RecyclerView.ViewHolder viewHolder;
        private final float dX;
        private final int actionState;
        /**
         * Both optional values start at 0, which means a fully transparent colour and no icon.
         */
        private int backgroundColor;
        private int iconRes;

        public SwipeBackgroundBuilder(Context context, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                      float dX, float dY, int actionState, boolean isCurrentlyActive) {
            this.context = context;
            this.canvas = canvas;
            this.viewHolder = viewHolder;
            this.dX = dX;
            this.actionState = actionState;
        }

        public SwipeBackgroundBuilder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public SwipeBackgroundBuilder setIcon(int drawableRes) {
            this.iconRes = drawableRes;
            return this;
        }

        public SwipeBackgroundDecorator build() {
            return new SwipeBackgroundDecorator(this);
        }
    }
}
