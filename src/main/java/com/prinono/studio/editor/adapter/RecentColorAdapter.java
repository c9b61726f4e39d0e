/*
 * Shows recently used colors as rounded swatches, with a fixed ic_color_none entry at position 0
 * and, at each later position i, the hex string at colors index i - 1. bindHolder paints each
 * swatch, frames the row whose index equals selectedPosition, and attaches a click handler that
 * reports a color to the OnItemClickListner. Clicking a color row records it as selectedPosition
 * and rebinds rows 1 to 5 so the frame moves; clicking row 0 reports white and leaves the frame
 * where it is.
 */
package com.prinono.studio.editor.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prinono.studio.R;
import com.prinono.studio.editor.view.XCRoundRectImageView;

import java.util.ArrayList;

public class RecentColorAdapter extends RecyclerView.Adapter {
    private int selectedColor;

    public class RecentColorHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
        public XCRoundRectImageView icon;
        public XCRoundRectImageView background;

        public RecentColorHolder(View itemView){
            super(itemView);

            frameLayout = (FrameLayout)itemView.findViewById(com.prinono.studio.editor.R.id.frame_item_layout);
            icon = (XCRoundRectImageView) itemView.findViewById(com.prinono.studio.editor.R.id.icon);
            background = (XCRoundRectImageView) itemView.findViewById(com.prinono.studio.editor.R.id.background);
        }
    }

    private ArrayList<String> colors;
    /**
     * Index of the framed row; the start value -1 frames nothing, and a click never sets it to 0.
     */
    public int selectedPosition = -1;

    /**
     * Keeps the caller's list itself, so entries added to it appear once the adapter is notified.
     */
    public RecentColorAdapter(ArrayList<String> coloArrays) {
        colors = coloArrays;
    }

    public RecentColorAdapter.RecentColorHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_color, parent, false);
        return new RecentColorAdapter.RecentColorHolder(view);
    }

    public void bindHolder(final RecentColorAdapter.RecentColorHolder holder, final int position) {
        holder.icon.setRadius(8f);
        holder.background.setRadius(8f);

        // Rows are recycled, so unselected rows must clear the frame, or a reused view would keep
        // an old highlight.
        if (selectedPosition == position) {
            holder.frameLayout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
        } else {
            holder.frameLayout.setBackgroundResource(0);
        }

        // selectedColor is one field shared by every row, so each bind overwrites it. Row 0's
        // click always reports white.
        selectedColor = Color.parseColor("#ffffff");

        if(position == 0){
            holder.icon.setImageResource(R.drawable.ic_color_none);
            holder.background.setVisibility(View.GONE);
        } else {
            if(colors != null) {
                holder.background.setVisibility(View.VISIBLE);
                // Paints the backing swatch with the white set just above, before selectedColor is
                // replaced by this row's color.
                holder.background.setColor(selectedColor);

                // Row i reads colors.get(i - 1): with colors ["#ff0000", "#00ff00"], row 2 parses
                // "#00ff00".
                selectedColor = Color.parseColor(colors.get(position - 1));

                holder.icon.setColor(selectedColor);
            }
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position == 0){
                    if(listener != null)
                        listener.onDefaultSelected(Color.parseColor("#ffffff"));
                } else {
                    selectedPosition = position;
                    selectedColor = Color.parseColor(colors.get(position - 1));
                    // Rebinds five rows starting at row 1 so the old and new frames are redrawn,
                    // then tells the listener.
                    notifyItemRangeChanged(1, 5);

                    if(listener != null)
                        listener.onColorPicked(selectedColor);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecentColorAdapter.RecentColorHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the fixed entry at position 0, so three stored colors give four rows;
        // colors must not be null here.
        return colors.size() + 1;
    }

    public void setOnItemClickListener(OnItemClickListner _lisener){
        this.listener = _lisener;
    }

    /**
     * Only stores the index; the frame changes when rows are next bound.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    public interface OnItemClickListner{
        void onColorPicked(int _color);
        void onDefaultSelected(int _color);
    }

    private OnItemClickListner listener;
}
