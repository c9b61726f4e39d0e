/*
 * Shows a one-cell strip with the thumbnail of the first AudioInfo added, using that audio's
 * getTrackIndex value as the cell's pixel width. getItemCount is fixed at one, so only audioInfos
 * index 0 is ever bound, and later additions notify positions outside the list. recycleBitmaps
 * frees each stored thumbnail and nulls it on its AudioInfo.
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
import com.prinono.studio.editor.audio.AudioInfo;
import com.prinono.studio.editor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioTrimRvAdapter extends RecyclerView.Adapter {
    private Context context;
    private int currentPosition;
    private LayoutInflater inflater;
    private List<AudioInfo> audioInfos = new ArrayList<>();
    private int trackHeight;

    public AudioTrimRvAdapter(Context context, int trackHeight) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.trackHeight = trackHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the cell without attaching it, because RecyclerView attaches it.
        return new VideoHolder(this.inflater.inflate(2131362054, viewGroup,
                false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VideoHolder videoHolder = (VideoHolder) viewHolder;
        this.currentPosition = i;
        ViewGroup.LayoutParams layoutParams = videoHolder.thumbLayout.getLayoutParams();
        // The cast needs thumb_layout to be the item's root view.
        RecyclerView.LayoutParams thumbLayout = (RecyclerView.LayoutParams) layoutParams;
        // The 5dp top margin is converted to pixels.
        thumbLayout.topMargin = DisplayUtil.dp2px(5);
        // With nothing added, the cell keeps its inflated width and gets no bitmap.
        if(audioInfos.size()-1 >= i) {
            // getTrackIndex is applied directly as the width in pixels.
            thumbLayout.width = audioInfos.get(i).getTrackIndex();
            videoHolder.thumbLayout.setLayoutParams(thumbLayout);
            FrameLayout.LayoutParams thumbLayoutParams = (FrameLayout.LayoutParams) videoHolder.thumb.getLayoutParams();
            videoHolder.thumb.setLayoutParams(thumbLayoutParams);
            videoHolder.thumb.setImageBitmap(audioInfos.get(i).getThumbnail());
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at one, whatever the number of audios.
        return 1;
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
     * Does not notify, so the cell keeps its old image until it is rebound.
     */
    public void clearAudios() {
        this.audioInfos.clear();
    }

    private String logTag = getClass().getName();

    public void addAudioInfo(AudioInfo audioInfo) {
        this.audioInfos.add(audioInfo);

        // Only index 0 is within the count, so a second or later addition does not change the
        // display.
        notifyItemChanged(audioInfos.size()-1);
    }

    public void recycleBitmaps(){
        for(int i = 0; i < audioInfos.size(); i++){
            // The isRecycled check skips thumbnails already freed. Nulling the field means a later
            // bind sets a null image instead of drawing a recycled bitmap.
            if(audioInfos.get(i).getThumbnail() != null && !audioInfos.get(i).getThumbnail().isRecycled()){
                if(audioInfos.get(i).getThumbnail() != null) {
                    audioInfos.get(i).getThumbnail().recycle();
                    audioInfos.get(i).setThumbnail(null);
                }
            }
        }
    }
}
