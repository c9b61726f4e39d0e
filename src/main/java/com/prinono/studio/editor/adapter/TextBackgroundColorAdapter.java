/*
 * Moves the parent's colours one row down so that row 0 can hold a "none" cell. The new listener
 * is wrapped into the parent's, so colour rows go through bindColor. The clear row is handled here
 * and shares selectIndex, so only one row is highlighted at a time.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.prinono.studio.editor.R;

/**
 * Background (label) colour swatches of a text sticker. Row 0 is "none", which clears the
 * background; row i shows hexColors[i - 1]. A tap selects the row and hands its choice on.
 */
public class TextBackgroundColorAdapter extends BackgroundColorAdapter {

    /**
     * Kept here because the none row calls onBackgroundClear, which the parent's listener type
     * lacks.
     */
    private OnTextBackgroundColorItemClickListener listener;

    public TextBackgroundColorAdapter(Context context) {
        super(context);
    }

    public void setOnTextBackgroundColorItemClickListener(final OnTextBackgroundColorItemClickListener listener) {
        this.listener = listener;
        setOnColorItemClickListener(new OnColorItemClickListener() {
            @Override
            public void onColorItemClick(int color) {
                listener.onTextBackgroundColorItemClick(color);
            }
        });
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        if (position > 0) {
            // Removes the none icon that a recycled holder from row 0 may still carry.
            holder.icon.setImageDrawable(null);
            // The row is shifted by one: position 1 shows hexColors[0] ("000000"), and the last
            // row shows the last entry.
            bindColor(holder, position, Color.parseColor("#" + hexColors[position - 1]));
            return;
        }
        holder.icon.setImageResource(R.drawable.ic_color_none);
        // Same highlight rule as bindColor, applied to row 0.
        holder.itemLayout.setBackgroundResource(selectIndex == 0 ? R.drawable.shape_fliter_item_bg : 0);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIndex = 0;
                notifyDataSetChanged();
                if (listener != null) {
                    // This row always passes true.
                    listener.onBackgroundClear(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the none cell.
        return hexColors.length + 1;
    }

    public interface OnTextBackgroundColorItemClickListener {
        void onTextBackgroundColorItemClick(int color);

        void onBackgroundClear(boolean forceSetAlpha);
    }
}
