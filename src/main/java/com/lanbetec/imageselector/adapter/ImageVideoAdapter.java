/*
 * Shows a grid of images and videos with tap-to-select, capped at selectLimit. Each bind loads a
 * small thumbnail, shows a duration only for ".mp4" paths, and draws a mask from the Image's
 * selected flag. A tap on an unselected item first probes ".mp4" files with MediaExtractor, then
 * checks that the file exists and the limit, and only then flags the Image, appends it to
 * selectedImages through addSelected, which reports the new count to the OnImageSelectListener,
 * and redraws that cell. deselectItem clears a flag from outside; setImages supplies the data.
 */
package com.lanbetec.imageselector.adapter;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanbetec.imageselector.R;
import com.lanbetec.imageselector.entry.Image;
import com.prinono.studio.editor.util.LongToTimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageVideoAdapter extends RecyclerView.Adapter<ImageVideoAdapter.ViewHolder> {

    /**
     * Set on each tap to the text after the first dot in the whole path.
     */
    String fileExtension;
    public ArrayList<Image> selectedImages = new ArrayList<>();
    private OnImageSelectListener imageSelectListener;
    private OnItemClickListener itemClickListener;
    private Context context;
    private ArrayList<Image> images;
    private LayoutInflater inflater;
    /**
     * -1 until the first accepted tap, then the index of the latest one.
     */
    private int lastSelectedPosition = -1;
    /**
     * Maximum number of selections; zero or less means no limit.
     */
    private int selectLimit;
    private List selectedPositions = new ArrayList<>();
    /**
     * True only when both attempts to open and select a track in the latest tapped ".mp4" threw.
     */
    boolean unsupported = false;
    private String logTag = this.getClass().getName();

    private int selectedIndex = -1;
    private boolean showLength;

    public ImageVideoAdapter(Context context, int selectLimit, boolean showLength) {
        selectedImages.clear();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.selectLimit = selectLimit;
        this.showLength = showLength;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_images_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Nothing is bound while images is null or empty.
        if (images == null || images.size() <= 0) {
            return;
        }

        final Image image = images.get(position);
        // Stores the item's current grid index on the Image at every bind.
        image.setSelectedPosition(position);

        try {
            // Requests 200x200 with a 10%-size preview shown first and disk-caches only the
            // resized result; an exception starting the load is swallowed.
            Glide.with(context)
                    .load(image.getPath())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.shape_placeholder_image)
                    .override(200, 200)
                    .thumbnail(0.1f)
                    .into(holder.thumbnail);
        } catch (Exception e) {
        }

        String url = images.get(position).getPath();

        // Only ".mp4" paths get the formatted duration; other cells hide it, which also resets a
        // recycled cell.
        if (url != null && url.contains(".mp4")) {
            holder.videoLength.setVisibility(View.VISIBLE);
            holder.videoLength.setText(LongToTimeUtils.formatTime(image.getLength()));
        } else {
            holder.videoLength.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only unselected items react to a tap; a selected one is cleared only through
                // deselectItem.
                if (!image.isSelected()) {
                    Image picture = images.get(position);
                    String path = picture.getPath();
                    File file = new File(path);

                    // For "/sdcard/clip.mp4" this yields "mp4"; the cut is at the first dot
                    // anywhere in the path.
                    fileExtension = picture.getPath().substring(picture.getPath().indexOf(".") + 1, picture.getPath().length());
                    // -100 means no video track was found; it can stay so without any exception,
                    // and the tap is then still accepted.
                    int trackIndex = -100;
                    String mime = "";
                    // Check that a video track can be selected with MediaExtractor
                    MediaExtractor videoExtractor = new MediaExtractor();
                    // Only a video is probed: MediaExtractor cannot open a photo. unsupported is cleared
                    // first, so an earlier failure does not block this item.
                    unsupported = false;
                    if (!path.contains(".mp4")) {
                        videoExtractor.release();
                    } else {
                        try {
                            // The probe opens the tapped item's path.
                            videoExtractor.setDataSource(path);
                            // Tracks are scanned in order and the first with a MIME type starting
                            // "video", e.g. "video/avc", is selected; audio tracks are skipped.
                            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
                                mime = videoExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                                if (mime.startsWith("video")) {
                                    videoExtractor.selectTrack(i);
                                    trackIndex = i;
                                    break;
                                }
                            }

                            Log.d(logTag, "onClick: trackIndex = " + trackIndex);

                            // The extractor only tests the file and is released straight after; an
                            // analytics success event follows.
                            videoExtractor.release();
                            MobclickAgent.onEvent(context, "new_select_image_p", "suc");

                        } catch (Exception e) {
                            // Fallback: a fresh extractor reopens the path and selects track 0
                            // directly; an IOException from setDataSource is only printed, so the
                            // selectTrack call decides the outcome. If that throws, the item is
                            // marked unsupported and the path, last MIME and track index go to
                            // analytics.
                            videoExtractor.release();
                            try {
                                videoExtractor = new MediaExtractor();
                                try {
                                    videoExtractor.setDataSource(path);
                                } catch (IOException ee) {
                                    ee.printStackTrace();
                                }
                                videoExtractor.selectTrack(0);
                                videoExtractor.release();
                            } catch (Exception e1) {
                                unsupported = true;
                                MobclickAgent.reportError(context, "selectTrack2 url: " + image.getPath() + "_mime: " + mime + "_trackIndex: " + trackIndex);
                                MobclickAgent.onEvent(context, "new_select_image_p", "err");
                                videoExtractor.release();
                            }
                        }
                    }

                    // Checks run in order: format, file existence, then the limit; each failure
                    // shows its own toast and leaves the selection unchanged.
                    if (!unsupported) {

                        if (file.exists()) {
                            // With selectLimit 2 and two items chosen, a third tap shows "Already
                            // selected 2 videos" and returns.
                            if (selectLimit > 0 && (selectedImages.size() >= selectLimit || picture.isSelected())) {
                                if (!picture.isSelected()) {
                                    ToastCompat.makeText(context,   "Already selected " + selectLimit + " videos", Toast.LENGTH_SHORT).show();
                                }
                                return;
                            } else {
                                // Accepted tap: remember the index, flag the Image, append it via
                                // addSelected, and redraw only that cell so its mask appears.
                                lastSelectedPosition = position;
                                selectedPositions.add(lastSelectedPosition);
                                picture.setSelected(true);
                                addSelected(picture);
                                notifyItemChanged(lastSelectedPosition);
                            }
                        } else {
                            ToastCompat.makeText(context,   "File not found or invalid", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastCompat.makeText(context,   "This format is not supported for now", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Recycled cells reuse views, so the overlay is set for selected items and removed and
        // hidden for the rest.
        if (images.get(position).isSelected()) {
            holder.maskView.setImageResource(R.drawable.video_selected);
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setImageResource(0);
            holder.maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds before reporting, so selectedCount includes the new item.
     */
    private void addSelected(Image picture) {
        selectedImages.add(picture);
        if (imageSelectListener != null) {
            imageSelectListener.onImageSelected(picture, true, selectedImages.size());
        }
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Replaces the list and rebinds every cell; selection state is read from each Image's own
     * flag.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setOnImageSelectListener(OnImageSelectListener listener) {
        this.imageSelectListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Clears only the flag on the Image at position and redraws that cell; selectedImages and
     * selectedPositions are left as they are.
     */
    public void deselectItem(int position) {
        images.get(position).setSelected(false);
        notifyItemChanged(position);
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
            videoLength = (TextView) itemView.findViewById(R.id.video_length);
        }
    }

    public interface OnImageSelectListener {
        void onImageSelected(Image image, boolean isSelected, int selectedCount);
    }

    public interface OnItemClickListener {
    }
}
