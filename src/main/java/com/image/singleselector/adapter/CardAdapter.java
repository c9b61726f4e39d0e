/*
 * Binds a list of file paths to zoomable card views and treats any path containing ".mp4" as a
 * video: it shows a play icon, turns off zooming and swallows touches on the image. Images load
 * through Glide at fit-center with a 10% thumbnail first; if Glide throws, the file is decoded
 * directly at reduced size. Taps on the image and clicks on the video icon are not handled here
 * but sent as broadcast intents, "dismiss_share_anima" and "play_video", to whatever receiver is
 * registered for them.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.image.singleselector.R;
import com.image.singleselector.view.imagezoom.ImageViewTouch;
import com.image.singleselector.view.imagezoom.ImageViewTouchBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter {


    private ArrayList<String> paths = new ArrayList<>();

    private String currentPath;

    private Context context;

    public CardAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    /**
     * Replaces the list reference only; nothing is notified here, so rows change once the caller
     * notifies the adapter.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public ViewHolder createItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_card_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItem(viewGroup, viewType);
    }

    public void bindItem(final ViewHolder viewHolder, int position) {
        try {
            // currentPath is shared across all binds, so the listeners below capture itemPath,
            // this row's own path.
            currentPath = paths.get(position);
            if (currentPath != null) {
                final String itemPath = currentPath;
                if (currentPath.contains(".mp4")) {
                    // Both branches set visibility, background and zoom because holders are
                    // recycled between image rows and video rows.
                    viewHolder.videoIcon.setVisibility(View.VISIBLE);
                    viewHolder.videoIcon.setBackgroundResource(R.drawable.video_icon);
                    viewHolder.image.setScaleEnabled(false);
                } else {
                    viewHolder.videoIcon.setVisibility(View.GONE);
                    viewHolder.videoIcon.setBackgroundResource(0);
                    viewHolder.image.setScaleEnabled(true);
                }
                try{
                    Glide.with(context)
                            .load(currentPath)
                            .skipMemoryCache(true)
                            .dontAnimate()
                            .fitCenter()
                            .thumbnail(0.1f)
                            .into(viewHolder.image);
                }catch (Exception e){
                    MobclickAgent.reportError(context,"draw_large_bitmap");
                    BitmapFactory.Options opts=new BitmapFactory.Options();
                    // Decodes at 1/8 of the width and height; a 4000 by 3000 file becomes 500 by
                    // 375.
                    opts.inSampleSize = 8;
                    Bitmap bmp = BitmapFactory.decodeFile(currentPath,opts);
                    viewHolder.image.setImageBitmap(bmp);
                }
                viewHolder.image.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // For videos every touch event is consumed and sends a broadcast, so zoom
                        // and tap gestures never run; for images, returning false lets the view
                        // handle them.
                        if (itemPath.contains(".mp4")) {
                            context.sendBroadcast(new Intent("dismiss_share_anima"));
                            return true;
                        }
                        return false;
                    }
                });
                viewHolder.image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                    @Override
                    public void onSingleTap() {
                        context.sendBroadcast(new Intent("dismiss_share_anima"));
                    }
                });
                viewHolder.videoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.sendBroadcast(new Intent("play_video"));
                    }
                });
            }
        } catch (Exception e) {}
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageViewTouch image;
        public ImageView videoIcon;

        public ViewHolder(View v) {
            super(v);
            image = (ImageViewTouch) v.findViewById(R.id.imageView);
            // Set once per holder because these settings do not depend on the bound path.
            image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            image.setScaleType(ImageView.ScaleType.CENTER);
            videoIcon = (ImageView) v.findViewById(R.id.video_icon);
        }
    }

}
