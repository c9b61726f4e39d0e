/*
 * Fills a strip of 16 fixed thumbnail slots for the video effects screen. Callers add
 * VideoEditInfo entries one at a time with addInfo, which stores the entry and its bitmap and
 * refreshes only the slot at the new last index. Binding sizes each filled slot to the entry's
 * thumbWidth, 34 dp tall with a 3 dp top margin, and shows its bitmap, while slots past the added
 * entries are left as they were. recycleBitmaps and clearInfos are separate calls that empty the
 * bitmap list and the entry list.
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

public class VideoEffectsRvAdapter extends RecyclerView.Adapter{

    private List<VideoEditInfo> infos = new ArrayList<>();
    /**
     * Holds the bitmap field of each added entry in add order, so recycleBitmaps can free them
     * apart from the entry list.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private Context context;
    private int size;
    private LayoutInflater inflater;

    private String tag = getClass().getName();
    private int position;

    public VideoEffectsRvAdapter(Context context, int size){
        this.context = context;
        inflater=LayoutInflater.from(context);
        this.size = size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        VideoHolder videoHolder = new VideoHolder(inflater.inflate(R.layout.item_video_effects,parent,false));

        return videoHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){
        final VideoHolder videoHolder = (VideoHolder) holder;
        this.position = position;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) videoHolder.thumbLayout.getLayoutParams();

        // Only positions that have an entry are changed; with 3 entries, slots 0 to 2 are sized
        // and filled and slots 3 to 15 keep their inflated or recycled state.
        if(infos.size()-1 >= position) {
            layoutParams.width = infos.get(position).thumbWidth;
            layoutParams.height = DisplayUtil.dpToPx(34);
            layoutParams.topMargin = DisplayUtil.dpToPx(3);

            videoHolder.thumbLayout.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams thumbParams = (FrameLayout.LayoutParams) videoHolder.thumb.getLayoutParams();
            videoHolder.thumb.setLayoutParams(thumbParams);
            videoHolder.thumb.setImageBitmap(infos.get(position).getBitmap());
        }
    }

    public void clearInfos() {
        infos.clear();
    }

    /**
     * Each non-null bitmap is recycled and its slot nulled before the list is cleared; infos is
     * not touched here.
     */
    public void recycleBitmaps() {
        for( int i = 0; i < bitmaps.size(); i++) {
            if(bitmaps.get(i) != null) {
                if(bitmaps.get(i) != null) {
                    bitmaps.get(i).recycle();
                    bitmaps.set(i, null);
                }
            }
        }

        bitmaps.clear();
    }

    /**
     * The refreshed index is the new last one, so the third added entry refreshes slot 2; entries
     * past index 15 are stored but never shown.
     */
    public void addInfo(VideoEditInfo info) {
        infos.add(info);
        bitmaps.add(info.bitmap);
        notifyItemChanged(infos.size()-1);
    }

    /**
     * The strip always has 16 slots, however many entries have been added.
     */
    @Override
    public int getItemCount(){
        return 16;
    }

    public final class VideoHolder extends RecyclerView.ViewHolder{
        public FrameLayout thumbLayout;
        public ImageView thumb;

        VideoHolder(View view){
            super(view);
            thumb=(ImageView) view.findViewById(R.id.thumb);
            thumbLayout = (FrameLayout) view.findViewById(R.id.thumb_layout);
            // position here is the last position bound by the adapter, not this holder's own.
            Log.d(tag, "VideoHolder: position = " + position);
        }
    }
}
