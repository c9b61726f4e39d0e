/*
 * Shows built-in EffectItem entries as thumbnails and tracks one selected row. Each bind gets the
 * row's bitmap from EffectUtils.getThumbnail and highlights the row that matches selectedPosition.
 * A tap stores the new position, rebinds every row and passes the item to the registered listener.
 * clearSelection resets the highlight to none.
 */
package com.prinono.studio.main.shader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.camera.s9.camera.R;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.util.EffectUtils;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<HardCodeData.EffectItem> items;

    public EffectAdapter(Context ctx, List<HardCodeData.EffectItem> items) {
        this.items = items;
        this.context = ctx;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    class EffectHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        FrameLayout root;
        FrameLayout imgPanel;

        public EffectHolder(final View itemView) {
            super(itemView);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEffectHolder(parent, viewType);
    }

    public EffectHolder createEffectHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.effect_item_layout, parent, false);
        final EffectHolder holder = new EffectHolder(view);
        holder.thumbImage = (ImageView) view.findViewById(R.id.effect_thumb_image);
        holder.root = (FrameLayout) view.findViewById(R.id.effect_root);
        holder.imgPanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffectHolder((EffectHolder) holder, position);
    }

    public void bindEffectHolder(EffectHolder holder, final int position) {
        HardCodeData.EffectItem item = items.get(position);
        // The bitmap is requested on every bind, including when a recycled holder is reused for
        // another row.
        holder.thumbImage.setImageBitmap(EffectUtils.getThumbnail(context, item));
        if (position == selectedPosition) {
            holder.imgPanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imgPanel.setBackgroundResource(0);
        }

        // A new listener is attached on each bind so that it captures this row's position; the
        // item is looked up in the current list when the click happens.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onEffectSelected(items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, which gives a count of 0.
        return items == null ? 0 : items.size();
    }

    private OnEffectChangeListener listener;

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * -1 means no selection. The value is an index, not an item, and it is not adjusted when the
     * list changes.
     */
    public int selectedPosition = -1;

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public interface OnEffectChangeListener {
        void onEffectSelected(HardCodeData.EffectItem item);
    }
}
