/*
 * Always reports a single row, inflated from a fixed layout into a VideoHolder. Binding leaves
 * that row's views exactly as the layout inflates them, so the adapter shows the same content
 * every time.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.bean.VideoEditInfo;

import java.util.ArrayList;
import java.util.List;

public class BubbleHandleAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private int itemLimit;
    private Context context;
    private List<VideoEditInfo> videoInfos = new ArrayList<VideoEditInfo>();

    public BubbleHandleAdapter(Context context, int itemLimit) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemLimit = itemLimit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(inflater.inflate(2131362054, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }


    @Override
    public int getItemCount() {
        // Fixed at one, so position 0 is the only position ever created or bound.
        return 1;
    }

    /**
     * Looks up the thumbnail frame and image view once, when the row is inflated.
     */
    private final class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public FrameLayout thumbLayout;

        VideoHolder(View itemView) {
            super(itemView);
            thumbLayout = (FrameLayout) itemView.findViewById(R.id.thumb_layout);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
        }
    }

}
