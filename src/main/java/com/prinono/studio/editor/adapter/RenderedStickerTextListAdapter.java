/*
 * Shows strings as a row of tappable text items with one selected index. A tap records its
 * position, redraws every row so only that item carries the white round background, and then
 * passes the position to the OnRenderedStickerTextItemClickListener when one is registered.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinono.studio.editor.R;

import java.util.ArrayList;
import java.util.List;

public class RenderedStickerTextListAdapter extends RecyclerView.Adapter {

    /**
     * The constructor overwrites this, and the size of the supplied list becomes the row count.
     */
    private List<String> texts = new ArrayList<>();
    protected int[] resIdsFirst = {R.drawable.rendered_sticker_face, R.drawable.rendered_sticker_smile};
    protected int[] resIdsSecond = {R.drawable.rendered_sticker_eye, R.drawable.rendered_sticker_nose};

    private String tag = this.getClass().getName();

    /**
     * Starts at -1, so no text is highlighted before the first tap.
     */
    private int selectedPosition = -1;

    private Context context;

    public RenderedStickerTextListAdapter(Context context, List<String> texts) {
        this.texts = texts;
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
        return texts.size();
    }

    public RenderedStickerListHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rendered_stickertext, parent, false);
        return new RenderedStickerListHolder(view);
    }

    public void bindHolder(final RenderedStickerListHolder holder, final int position) {

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;

                // A full rebind removes the background from the old choice and draws it on the new
                // one.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onStickerTextClick(position);
                }
            }
        });

        // Both branches set the text the same way; unselected rows reset the background to 0 so a
        // recycled view drops another row's highlight.
        if (selectedPosition == position) {
            holder.textView.setText(texts.get(position));
            holder.textView.setBackgroundResource(R.drawable.texture_btn_round_white2);
        } else {
            holder.textView.setText(texts.get(position));
            holder.textView.setBackgroundResource(0);
        }
    }

    public interface OnRenderedStickerTextItemClickListener {
        void onStickerTextClick(int position);
    }

    private OnRenderedStickerTextItemClickListener listener;

    /**
     * A null listener is allowed, and taps then only update the highlight.
     */
    public void setOnItemClickListener(OnRenderedStickerTextItemClickListener _listener) {
        this.listener = _listener;
    }

    static class RenderedStickerListHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public RenderedStickerListHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv_rendered_stickertext);
        }
    }
}
