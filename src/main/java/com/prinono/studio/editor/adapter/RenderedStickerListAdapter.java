/*
 * Lists bitmaps as a row of tappable sticker images and tracks one selected index. A tap records
 * its position, rebinds every row so only that image gets the white round background, and then
 * reports the position to the OnRenderedStickerItemClickListener, if one is set.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinono.studio.editor.R;

import java.util.ArrayList;
import java.util.List;

public class RenderedStickerListAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's list, which the adapter then reads directly;
     * getItemCount follows its size.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    protected int[] resIdsFirst = {R.drawable.rendered_sticker_face, R.drawable.rendered_sticker_smile};
    protected int[] resIdsSecond = {R.drawable.rendered_sticker_eye, R.drawable.rendered_sticker_nose};

    private String tag = this.getClass().getName();

    /**
     * -1 means no image is highlighted until the first tap.
     */
    private int selectedPosition = -1;

    private Context context;

    /**
     * This context, not the parent's, is used for inflation in createHolder.
     */
    public RenderedStickerListAdapter(Context context, List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RenderedStickerListHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public RenderedStickerListHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rendered_sticker, parent, false);
        return new RenderedStickerListHolder(view);
    }

    public void bindHolder(final RenderedStickerListHolder holder, final int position) {

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;

                // Redraws all rows so the previously selected image loses its background.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onStickerClick(position);
                }
            }
        });

        // Both branches set the same bitmap and differ only in background; unselected rows clear
        // it because holders are recycled.
        if (selectedPosition == position) {
            holder.imageView.setImageBitmap(bitmaps.get(position));
            holder.imageView.setBackgroundResource(R.drawable.texture_btn_round_white2);
        } else {
            holder.imageView.setBackgroundResource(0);
            holder.imageView.setImageBitmap(bitmaps.get(position));
        }
    }

    public interface OnRenderedStickerItemClickListener {
        void onStickerClick(int position);
    }

    private OnRenderedStickerItemClickListener listener;

    /**
     * Passing null stops click reports, but taps still move the highlight.
     */
    public void setOnRenderedStickerItemClickListener(OnRenderedStickerItemClickListener listener) {
        this.listener = listener;
    }

    static class RenderedStickerListHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public RenderedStickerListHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_rendered_sticker);
        }
    }
}
