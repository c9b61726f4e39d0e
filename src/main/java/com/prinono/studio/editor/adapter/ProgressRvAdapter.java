/*
 * Backs a RecyclerView of video thumbnails whose cell widths come from a list the caller supplies.
 * The caller sets the row count and the widths, then adds videos one at a time. A row without a
 * video shows an add icon when placeholders are enabled. Bitmaps of added videos are tracked so
 * that recycleBitmaps can free them.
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

public class ProgressRvAdapter extends RecyclerView.Adapter {

    private List<VideoEditInfo> videoInfos = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    private LayoutInflater inflater;

    private List<Integer> itemWidths;

    private String logTag = getClass().getName();
    /**
     * Last position bound. onBindViewHolder writes it, and the holder constructor only reads it
     * for logging.
     */
    private int boundPosition;

    private Context context;

    private boolean showPlaceholder;

    private int thumbSize;

    /**
     * Row count set by the caller, independent of how many videos have been added.
     */
    private int itemCount;

    public ProgressRvAdapter(Context context, int thumbSize) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.thumbSize = thumbSize;
    }

    public final class VideoHolder extends RecyclerView.ViewHolder{
        public ImageView thumbView;
        public FrameLayout thumbLayout;

        VideoHolder(View view){
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.thumb);
            thumbLayout = (FrameLayout) view.findViewById(R.id.thumb_layout);

            Log.d(logTag, "VideoHolder: position = " + boundPosition);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtPye) {
        return new VideoHolder(inflater.inflate(R.layout.edit_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try{
            VideoHolder holder = (VideoHolder) viewHolder;
            boundPosition = position;

            // Each cell gets a 55 dp top margin and the width stored for its position, so
            // itemWidths must be set and cover every position below itemCount; otherwise the catch
            // below silently skips the bind.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.thumbLayout.getLayoutParams();
            params.topMargin = DisplayUtil.dip2px(context, 55f);
            params.width = itemWidths.get(position);
            holder.thumbLayout.setLayoutParams(params);

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) holder.thumbView.getLayoutParams();
            holder.thumbView.setLayoutParams(params2);

            // A position that has an added video shows that video's bitmap. A later position shows
            // the add icon only when showPlaceholder is set; otherwise it keeps whatever image its
            // recycled holder last had.
            if(videoInfos.size() - 1 >= position)
                holder.thumbView.setImageBitmap(videoInfos.get(position).getBitmap());
            else if(showPlaceholder){
                holder.thumbView.setImageResource(R.mipmap.ic_add);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Empties only the video list; bitmaps still holds the added bitmaps for recycleBitmaps.
     */
    public void clearVideos(){
        videoInfos.clear();
    }

    public void recycleBitmaps(){
        for(int i=0;i<bitmaps.size();i++){
            if(bitmaps.get(i) != null){
                if(bitmaps.get(i) != null){
                    bitmaps.get(i).recycle();
                    bitmaps.set(i, null);
                }
            }

        }
        bitmaps.clear();
    }

    /**
     * Appends the video and redraws only its new position, so itemCount must already include that
     * position; any exception is swallowed.
     */
    public void addVideo(VideoEditInfo info){
        try {
            videoInfos.add(info);
            bitmaps.add(info.bitmap);
            notifyItemChanged(videoInfos.size() - 1);
        }catch (Exception e){
        }

    }

    /**
     * Does not notify the RecyclerView, so the new count appears only after the next refresh.
     */
    public void setItemCount(int itemCount) {
        Log.d(logTag, "setItemCount: itemCount = " + itemCount);
        this.itemCount = itemCount;
    }

    public void setItemWidths(List<Integer> itemWidths) {
        this.itemWidths = itemWidths;
    }

    public boolean getShowPlaceholder() {
        return showPlaceholder;
    }

    public void setShowPlaceholder(boolean showPlaceholder) {
        this.showPlaceholder = showPlaceholder;
    }
}
