/*
 * Turns a fixed list of hex strings into tappable colour cells. onBindViewHolder parses each entry
 * and passes the colour to bindColor, which subclasses reuse after mapping the position to their
 * own rows. selectIndex is the one selection state: every bind compares the cell's position with
 * it, and a tap or setSelectIndex changes it.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.view.XCRoundRectImageView;

/**
 * Colour swatches, one cell per entry in hexColors (the background of the video canvas; the text
 * panel's lists extend it); a tap selects the cell and hands its colour on.
 */
public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.ColorHolder> {

    private Context context;
    private OnColorItemClickListener listener;
    /**
     * -1 matches no position, so no cell is highlighted until a tap or setSelectIndex. It is
     * protected so that the subclasses' extra rows share the same selection.
     */
    protected int selectIndex = -1;

    /**
     * Each entry is six hex digits without "#". getItemCount follows the length, so adding an
     * entry adds a cell.
     */
    protected String[] hexColors = {"000000", "ffffff", "666666", "a8a8a8", "ff5c5c", "ffbd4a",
            "fff952", "99e265", "35b729", "44d9e6", "2eb2ff", "5271ff", "b760e6", "ff63b1"};

    public BackgroundColorAdapter(Context context) {
        this.context = context;
    }

    public void setOnColorItemClickListener(OnColorItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index. The highlight shows at the next bind, so set it before the list binds
     * or refresh the list afterwards.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.item_text_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        // For example "ff5c5c" becomes "#ff5c5c", which parseColor reads as an opaque colour.
        bindColor(holder, position, Color.parseColor("#" + hexColors[position]));
    }

    /**
     * Shows color in the cell at position, marked when selected; a tap selects it and hands the
     * colour on.
     */
    protected void bindColor(ColorHolder holder, final int position, final int color) {
        holder.icon.setColor(color);
        holder.icon.setRadius(8);
        // Resource 0 clears the background, which matters because holders are recycled: without
        // it, a reused cell would keep an earlier highlight.
        holder.itemLayout.setBackgroundResource(position == selectIndex ? R.drawable.shape_fliter_item_bg : 0);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIndex = position;
                // The whole list is refreshed because the previously selected position is not
                // kept, so the old highlight can only clear through a full rebind.
                notifyDataSetChanged();
                if (listener != null) {
                    // color was fixed when the cell was bound, so the listener gets exactly the
                    // colour the cell shows.
                    listener.onColorItemClick(color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hexColors.length;
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        FrameLayout itemLayout;
        XCRoundRectImageView icon;

        ColorHolder(View view) {
            super(view);
            itemLayout = (FrameLayout) view.findViewById(R.id.frame_item_layout);
            icon = (XCRoundRectImageView) view.findViewById(R.id.icon);
        }
    }

    public interface OnColorItemClickListener {
        void onColorItemClick(int color);
    }
}
