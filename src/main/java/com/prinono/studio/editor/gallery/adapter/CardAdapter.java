/*
 * Shows media files as full-size RecyclerView pages, one per path in a list the caller owns. Each
 * bind loads the path into a zoomable ImageViewTouch with Glide, falling back to a downsampled
 * BitmapFactory decode if building the request throws. Any path containing ".mp4" is treated as a
 * video: it gets a play icon and zoom is disabled. Taps are not handled here beyond sending
 * app-wide broadcasts ("dismiss_share_anima", "play_video") for a receiver elsewhere to act on.
 */
package com.prinono.studio.editor.gallery.adapter;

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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.R;
import com.prinono.studio.editor.gallery.view.imagezoom.ImageViewTouch;
import com.prinono.studio.editor.gallery.view.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list itself, not a copy, whether it came from the constructor or
     * setPaths; getItemCount reads its size on each call.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Shared by every holder and overwritten on each bind. The touch listener uses a copy taken
     * at bind time, so it sees the path of its own item.
     */
    private String currentPath;
    private Context context;

    public CardAdapter(Context context,ArrayList<String> paths){
        this.context=context;
        this.paths=paths;
    }

    /**
     * Only swaps the reference and notifies nothing, so the caller must call notifyDataSetChanged
     * or RecyclerView keeps the old item count.
     */
    public void setPaths(ArrayList<String> paths){
        this.paths=paths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * viewType is ignored because every page uses the same large_image_item layout.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.large_image_item,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder)holder,position);
    }

    /**
     * Any exception in the body, such as an out-of-range position, is swallowed and leaves the
     * recycled holder showing its previous item. A null path also changes nothing, including the
     * listeners set by an earlier bind.
     */
    public void bindItem(final ViewHolder holder,int position){
       try{ currentPath=paths.get(position);
        if(currentPath!=null){
            // Both branches set the icon and the zoom state because holders are recycled; a video
            // page reused for a photo must get zoom back on.
            if(currentPath.contains(".mp4")){
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.videoIcon.setBackgroundResource(R.drawable.video_icon);
                holder.photo.setScaleEnabled(false);
            }else{
                holder.videoIcon.setVisibility(View.GONE);
                holder.videoIcon.setBackgroundResource(0);
                holder.photo.setScaleEnabled(true);
            }
                // Only exceptions thrown while building or starting the request reach the catch
                // below.
                try{
                    Glide.with(context)
                            .load(currentPath)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .d()
                            .e()
                            .a(0.1f)
                            .into(holder.photo);
                } catch (Exception e){
                    MobclickAgent.reportError(context, "draw_large_bitmap");

                    // fall back to a downsampled bitmap when the image is too large for Glide
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // A sample size of 8 keeps every eighth pixel in each direction, so a
                    // 4000x3000 file decodes to 500x375, one sixty-fourth of the memory. If
                    // decoding fails, decodeFile returns null and the view is cleared.
                    options.inSampleSize=8;
                    Bitmap bitmap= BitmapFactory.decodeFile(currentPath, options);
                    holder.photo.setImageBitmap(bitmap);
                }
            final String boundPath=currentPath;
            // Returning true consumes every touch on a video page, so ImageViewTouch gets no
            // gestures there; photos return false and keep pan and zoom.
            holder.photo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(boundPath.contains(".mp4")){
                        context.sendBroadcast(new Intent().setAction("dismiss_share_anima"));
                        return true;
                    }
                    return false;
                }
            });

            holder.photo.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    context.sendBroadcast(new Intent().setAction("dismiss_share_anima"));
                }
            });

            // The broadcast carries no path or position, so the receiver must work out on its own
            // which item to play.
            holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.sendBroadcast(new Intent().setAction("play_video"));
                }
            });

        }
       } catch (Exception ignored){

       }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        public ImageViewTouch photo;
        public ImageView videoIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            photo= (ImageViewTouch) itemView
                    .findViewById(com.prinono.studio.editor.R.id.imageView);
            // Pages first fit the image to the screen, with CENTER as the view's scale type.
            photo.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            photo.setScaleType(ImageView.ScaleType.CENTER);

            videoIcon= (ImageView) itemView.findViewById(com.prinono.studio.editor.R.id.video_icon);
        }
    }

}
