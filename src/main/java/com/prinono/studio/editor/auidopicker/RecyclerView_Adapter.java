/*
 * Binds the picker's audio list to rows that show the title, the formatted duration and a play or
 * pause icon taken from each item's playing flag. It tracks the row tapped last. A tap records
 * that row as current, hands the listener both the current and the previously tapped position, and
 * then makes it the previous one. Only the current row shows the use label. setClickListener must
 * be called before any tap, since both click handlers call the listener without a null check.
 */
package com.prinono.studio.editor.auidopicker;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinono.studio.editor.R;

import java.util.Collections;
import java.util.List;

public class RecyclerView_Adapter extends RecyclerView.Adapter<ViewHolder> {
    Context context;
    List<Audio> audios = Collections.emptyList();
    private OnItemClickEvent clickListener;
    private MediaPlayer mediaPlayer;
    /**
     * -1 means no row has been tapped yet; since positions start at 0, the first tap always
     * differs from previousPosition.
     */
    private int currentPosition = -1;
    private int previousPosition = -1;


    public RecyclerView_Adapter(List<Audio> audios, Context c) {
        this.audios = audios;
        this.context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.custom_layout, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.titleView.setText(audios.get(position).getTitle());
        holder.durationView.setText(LongToTimeUtils.formatDuration(audios.get(position).getDuration()));
        if (audios.get(position).isPlaying()) {
            holder.playPauseView.setImageResource(R.mipmap.btn_pause);
        } else {
            holder.playPauseView.setImageResource(R.mipmap.ic_play_arrow_black);
        }

        if (position == currentPosition) {
            holder.useView.setVisibility(View.VISIBLE);
            Log.d("123", "onBindViewHolder: 114");
        } else {
            holder.useView.setVisibility(View.GONE);
        }

        //使用音頻
        holder.useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition = position;
                clickListener.onItemClick(position);
            }
        });


        //選擇音頻
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order matters: the listener gets the old previousPosition to decide between
                // toggling and switching tracks, and only then is it updated.
                currentPosition = position;
                clickListener.onPlayPauseClick(position,previousPosition,holder.playPauseView);
                previousPosition = position;

            }
        });

    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public void setClickListener(OnItemClickEvent clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClickEvent {
        void onItemClick(int pos);

        void onPlayPauseClick(int pos, int prePos,ImageView playPauseV);
    }
}
