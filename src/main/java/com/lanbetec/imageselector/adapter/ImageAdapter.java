/*
 * Shows a grid of images and videos with tap-to-select. Each bind loads a 250x250 thumbnail, shows
 * a duration label only for paths containing ".mp4", and draws a selection mask from the Image's
 * own selected flag. A tap on an unselected item checks that its file exists and that the limit is
 * not reached, then flags it, appends it through addSelected, which tells the
 * OnImageSelectListener the new count, and redraws that cell. Taps on already selected items do
 * nothing, so the selection only grows here.
 */
package com.lanbetec.imageselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.bumptech.glide.Glide;
import com.lanbetec.imageselector.R;
import com.lanbetec.imageselector.entry.Image;
import com.prinono.studio.editor.util.LongToTimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder>{

    /**
     * Images in the order they were accepted; getSelectedImages returns this same list object.
     */
    public ArrayList<Image> selectedImages;

    private OnImageSelectListener listener;

    private Context context;

    private ArrayList<Image> images;

    private LayoutInflater inflater;

    /**
     * Index of the latest accepted tap, used to redraw that one cell.
     */
    private int currentPosition;

    /**
     * Maximum number of selections; zero or less means no limit.
     */
    private int selectLimit;

    private List selectedPositions;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_images_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Nothing is bound while images is null or empty.
        if(images==null||images.size()==0){
            return;
        }
        final Image image = images.get(position);
        // Stores the item's current grid index on the Image at every bind.
        image.setSelectedPosition(position);

        try {
            Glide.with(context)
                    .load(image.getPath())
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.shape_placeholder_image)
                    .override(250, 250)
                    .into(holder.thumbnail);
        }catch (Exception e){}

        String url = images.get(position).getPath();
        // Only ".mp4" paths get the label, formatted from getLength; other cells hide it, which
        // also resets a recycled cell.
        if(url!=null&&url.contains(".mp4")){
            holder.videoLength.setVisibility(View.VISIBLE);
            holder.videoLength.setText(LongToTimeUtils.formatTime(image.getLength()));
        }else{
            holder.videoLength.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!image.isSelected()) {
                    Image picture = images.get(position);
                    String path = picture.getPath();
                    // A path no longer present on disk is refused with a toast before the limit is
                    // checked.
                    File file = new File(path);
                    if (!file.exists()) {
                        ToastCompat.makeText(context, "File not found or invalid", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // With a limit of 3 and 3 already selected the tap is refused and the toast
                    // reads "Already selected 3 videos"; no toast is shown if the item is already
                    // selected.
                    if (selectLimit > 0 && (selectedImages.size() >= selectLimit || picture.isSelected())) {
                        if (!picture.isSelected()) {
                            ToastCompat.makeText(context,   "Already selected " + selectLimit + " videos", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    } else {
                        currentPosition = position;
                        selectedPositions.add(currentPosition);
                        picture.setSelected(true);
                        addSelected(picture);
                        notifyItemChanged(currentPosition);
                    }
                }
            }
        });

        // Recycled cells reuse views, so the overlay is set for selected items and removed and
        // hidden for the rest.
        if(images.get(position).isSelected()){
            holder.maskView.setImageResource(R.drawable.video_selected);
            holder.maskView.setVisibility(View.VISIBLE);
        }else{
            holder.maskView.setImageResource(0);
            holder.maskView.setVisibility(View.GONE);
        }

    }

    /**
     * Adds before reporting, so selectedCount includes the new item, e.g. 1 on the first pick.
     */
    private void addSelected(Image picture) {
        selectedImages.add(picture);
        if (listener != null) {
            listener.onImageSelected(picture, true, selectedImages.size());
        }
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Looks up each cell's views once per inflated layout so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView selectIcon;
        ImageView maskView;
        LinearLayout zoomOutContainer;
        TextView videoLength;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            maskView = (ImageView) itemView.findViewById(R.id.iv_masking);
            zoomOutContainer = (LinearLayout) itemView.findViewById(R.id.image_zoom_out);
            videoLength = (TextView) itemView.findViewById(R.id.video_length) ;
        }
    }

    public interface OnImageSelectListener {
        void onImageSelected(Image image, boolean isSelected, int selectedCount);
    }
}
