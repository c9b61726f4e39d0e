/*
 * Renders a horizontal strip of thumbnail cells for a timeline, where the cell count and each
 * cell's width are set from outside and thumbnails arrive one at a time. setItemCount and
 * setItemWidths must both be called before layout, because getItemCount returns itemCount and
 * onBindViewHolder reads itemWidths.get(i) for each position. Cells with no thumbnail yet show a
 * placeholder when showPlaceholder is set; otherwise they keep whatever image the reused view had.
 * bitmaps mirrors the added thumbnails so recycleBitmaps can release them.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.bean.VideoEditInfo;
import com.prinono.studio.editor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioProgressRvAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Last bound position, read only by the holder's log line.
     */
    private int currentPosition;
    private LayoutInflater inflater;
    /**
     * Independent of videoInfos size and may exceed it. With itemCount 10 and three infos added,
     * positions 3 to 9 take the placeholder branch.
     */
    private int itemCount;
    private List<VideoEditInfo> videoInfos = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Pixel width per position; it needs at least itemCount entries.
     */
    private List<Integer> itemWidths;
    private int trackHeight;
    private boolean showPlaceholder;

    public AudioProgressRvAdapter(Context context, int trackHeight) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.trackHeight = trackHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoHolder(this.inflater.inflate(2131362054, viewGroup,
                false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VideoHolder videoHolder = (VideoHolder) viewHolder;
        this.currentPosition = i;
        ViewGroup.LayoutParams layoutParams = videoHolder.thumbLayout.getLayoutParams();
        // The cast needs thumb_layout to be the item's root view, because only the root gets
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams thumbLayout = (RecyclerView.LayoutParams) layoutParams;
        // Converts a 55dp top margin to pixels for the screen density.
        thumbLayout.topMargin = DisplayUtil.dip2px(context, 55.0F);
        // Width is set on every bind because holders are reused across positions of different
        // widths.
        thumbLayout.width = itemWidths.get(i);
        videoHolder.thumbLayout.setLayoutParams(thumbLayout);
        FrameLayout.LayoutParams thumbLayoutParams = (FrameLayout.LayoutParams) videoHolder.thumb.getLayoutParams();
        videoHolder.thumb.setLayoutParams(thumbLayoutParams);

        // Equivalent to i < size: with three infos, positions 0 to 2 get real bitmaps.
        if(videoInfos.size()-1 >= i) {
            Log.d(logTag, "onBindViewHolder: position= " + i);
            Log.d(logTag, "onBindViewHolder: lists.index = " + videoInfos.get(i).index);
            Log.d(logTag, "onBindViewHolder: lists.size = " + videoInfos.size());
            Log.d(logTag, "onBindViewHolder: lists.time()= " + videoInfos.get(i).time);
            videoHolder.thumb.setImageBitmap(videoInfos.get(i).getBitmap());
        }else if(showPlaceholder){
            videoHolder.thumb.setImageResource(2131166496);
        }
    }

    @Override
    public int getItemCount() {
        Log.d(logTag, "getItemCount: itemCount = " + itemCount);
        Log.d(logTag, "getItemCount: lists.size = " + videoInfos.size());
        return itemCount;
    }

    public final class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public FrameLayout thumbLayout;

        VideoHolder(View view) {
            super(view);
            this.thumb = view.findViewById(R.id.thumb);
            this.thumbLayout = view.findViewById(R.id.thumb_layout);
            Log.d(logTag, "VideoHolder: position = " + currentPosition);
        }
    }

    /**
     * Leaves bitmaps untouched and does not notify; the caller must refresh the list.
     */
    public void clearVideos() {
        this.videoInfos.clear();
    }

    private String logTag = getClass().getName();

    /**
     * videoInfos hold the same Bitmap objects, so cells must not draw them after this call.
     */
    public void recycleBitmaps()
    {
        for(int i = 0; i < this.bitmaps.size(); i++)
        {
            if(this.bitmaps.get(i) != null)
            {
                if(this.bitmaps.get(i) != null) {
                    this.bitmaps.get(i).recycle();
                    this.bitmaps.set(i, null);
                }
            }
        }
        this.bitmaps.clear();
    }

    /**
     * Appends and refreshes only the new index: the third info added refreshes position 2, which
     * must be below itemCount to be visible. Any exception is swallowed.
     */
    public void addVideoInfo(VideoEditInfo item) {
        try
        {
            this.videoInfos.add(item);
            this.bitmaps.add(item.bitmap);
            Log.d(logTag, "addItemVideoInfo: lists.size() = " + videoInfos.size());
            notifyItemChanged(videoInfos.size()-1);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Does not notify; the caller must refresh after changing the count.
     */
    public void setItemCount(int itemCount) {
        Log.d(logTag, "setItemCount: itemCount = " + itemCount);
        this.itemCount = itemCount;
    }

    public void setItemWidths(List<Integer> itemWidths) {
        this.itemWidths = itemWidths;
    }

    public void setShowPlaceholder(boolean ifShow) {
        this.showPlaceholder = ifShow;
    }
}
