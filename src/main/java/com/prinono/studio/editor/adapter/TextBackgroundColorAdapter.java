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
 * Background (label) colour swatches of a text sticker. Row 0 is "none", which clears the
 * background; row i shows hexColors[i - 1]. A tap selects the row and hands its choice on.
 */
public class TextBackgroundColorAdapter extends RecyclerView.Adapter<TextBackgroundColorAdapter.ColorHolder> {

    private Context context;
    private OnTextBackgroundColorItemClickListener listener;
    private int selectIndex = -1;

    private String[] hexColors = {"000000", "ffffff", "666666", "a8a8a8", "ff5c5c", "ffbd4a",
            "fff952", "99e265", "35b729", "44d9e6", "2eb2ff", "5271ff", "b760e6", "ff63b1"};

    public TextBackgroundColorAdapter(Context context) {
        this.context = context;
    }

    public void setOnTextBackgroundColorItemClickListener(OnTextBackgroundColorItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.item_text_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        holder.icon.setRadius(8);
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.ic_color_none);
        } else {
            holder.icon.setImageDrawable(null);
            holder.icon.setColor(Color.parseColor("#" + hexColors[position - 1]));
        }
        holder.itemLayout.setBackgroundResource(position == selectIndex ? R.drawable.shape_fliter_item_bg : 0);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIndex = position;
                notifyDataSetChanged();
                if (listener == null) {
                    return;
                }
                if (position == 0) {
                    listener.onBackgroundClear(true);
                } else {
                    listener.onTextBackgroundColorItemClick(Color.parseColor("#" + hexColors[position - 1]));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hexColors.length + 1;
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

    public interface OnTextBackgroundColorItemClickListener {
        void onTextBackgroundColorItemClick(int color);

        void onBackgroundClear(boolean forceSetAlpha);
    }
}
