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
 * Background colour swatches of the video canvas, one cell per entry in hexColors; a tap selects
 * the cell and hands its colour on.
 */
public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.ColorHolder> {

    private Context context;
    private OnColorItemClickListener listener;
    private int selectIndex = -1;

    private String[] hexColors = {"000000", "ffffff", "666666", "a8a8a8", "ff5c5c", "ffbd4a",
            "fff952", "99e265", "35b729", "44d9e6", "2eb2ff", "5271ff", "b760e6", "ff63b1"};

    public BackgroundColorAdapter(Context context) {
        this.context = context;
    }

    public void setOnColorItemClickListener(OnColorItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.item_text_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        final int color = Color.parseColor("#" + hexColors[position]);
        holder.icon.setColor(color);
        holder.icon.setRadius(8);
        holder.itemLayout.setBackgroundResource(position == selectIndex ? R.drawable.shape_fliter_item_bg : 0);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIndex = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onColorItemClick(color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hexColors.length;
    }

    class ColorHolder extends RecyclerView.ViewHolder {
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
