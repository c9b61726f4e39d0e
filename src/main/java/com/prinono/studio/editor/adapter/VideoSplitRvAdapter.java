/*
 * Fills a strip of 8 fixed thumbnail slots for the video split screen from item_avideo_split rows.
 * addInfo appends a VideoEditInfo and refreshes only the slot at the new last index. Binding gives
 * each filled slot the entry's thumbWidth and a 5 dp top margin, keeps the height from the layout,
 * and shows the entry's bitmap. clearInfos empties the list without a notify, so shown slots keep
 * their images until they are rebound.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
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

public class VideoSplitRvAdapter extends RecyclerView.Adapter{

    private List<VideoEditInfo> infos = new ArrayList<>();
    private Context context;
    private int size;
    private LayoutInflater inflater;
    private int itemCount;

    private String tag = getClass().getName();
    private int position;

    public VideoSplitRvAdapter(Context context, int size){
        this.context = context;
        inflater=LayoutInflater.from(context);
        this.size = size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        VideoHolder videoHolder = new VideoHolder(inflater.inflate(R.layout.item_avideo_split,parent,false));

        return videoHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){
        final VideoHolder videoHolder = (VideoHolder) holder;
        this.position = position;
        Log.d(tag, "onBindViewHolder: position = " + position);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) videoHolder.thumbLayout.getLayoutParams();

        // Only slots with an entry change; with 5 entries, slots 0 to 4 are filled and slots 5 to
        // 7 keep their inflated or recycled state.
        if(infos.size()-1 >= position) {
            layoutParams.width = infos.get(position).thumbWidth;
            layoutParams.topMargin = DisplayUtil.dpToPx(5);

            videoHolder.thumbLayout.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams thumbParams = (FrameLayout.LayoutParams) videoHolder.thumb.getLayoutParams();
            videoHolder.thumb.setLayoutParams(thumbParams);
            videoHolder.thumb.setImageBitmap(infos.get(position).getBitmap());
        }
    }

    @Override
    public int getItemCount(){
        Log.d(tag, "getItemCount: itemCount = " + itemCount);
        Log.d(tag, "getItemCount: lists.size = " + infos.size());
        return 8;
    }

    /**
     * No notify is sent, so slots on screen keep their old thumbnails until rebound.
     */
    public void clearInfos() {
        infos.clear();
    }

    /**
     * Adding the first entry refreshes slot 0 and the fourth refreshes slot 3.
     */
    public void addInfo(VideoEditInfo info) {
        infos.add(info);
        notifyItemChanged(infos.size()-1);
    }

    public final class VideoHolder extends RecyclerView.ViewHolder{
        public FrameLayout thumbLayout;
        public ImageView thumb;

        VideoHolder(View view){
            super(view);
            thumb=(ImageView) view.findViewById(R.id.thumb);
            thumbLayout = (FrameLayout) view.findViewById(R.id.thumb_layout);
            // position is the last position bound by the adapter, not this holder's own.
            Log.d(tag, "VideoHolder: position = " + position);
        }
    }
}
