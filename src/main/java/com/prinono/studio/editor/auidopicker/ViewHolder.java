/*
 * Caches the views of one audio row, found once by id when the holder is created, so binding can
 * set them without searching again.
 */
package com.prinono.studio.editor.auidopicker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinono.studio.editor.R;

class ViewHolder extends RecyclerView.ViewHolder{
    TextView titleView;
    TextView durationView;
    TextView useView;
    LinearLayout itemLayout;
    ImageView playPauseView;
    boolean selected = false;
    /**
     * Package-private, so only classes in this package can create it.
     */
    ViewHolder(View view){
        super(view);
        titleView = view.findViewById(R.id.title);
        durationView = view.findViewById(R.id.tv_duration);
        playPauseView = view.findViewById(R.id.play_pause);
        useView = view.findViewById(R.id.tv_use);
        itemLayout = view.findViewById(R.id.ll_audio_item);
    }
}
