/*
 * Shows a grid of media items in a RecyclerView and lets the user pick items one click at a time,
 * up to maxSelectCount. setImages supplies the list. Each bind loads a Glide thumbnail, shows a
 * duration label for paths containing ".mp4", draws the selected mask and sets a click listener. A
 * click on an unselected item probes videos with MediaExtractor and checks that the file exists
 * and the limit is not reached. It then marks the Image selected, appends it to selectedImages,
 * reports the new count to the OnImageSelectListener and rebinds that row. Selection lives both in
 * each Image's flag and in selectedImages, and deselectItem clears only the flag.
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

public class LocalImageAdapter extends RecyclerView.Adapter<LocalImageAdapter.ViewHolder>{
    private Context mContext;

    private LayoutInflater inflater;
    private ArrayList<Image> images;
    private int maxSelectCount;
    private boolean multiSelect;
    /**
     * Public and returned as is by getSelectedImages, so callers see and can change this live
     * list. Items are kept in the order they were selected.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();
    private OnImageSelectListener imageSelectListener;

    /**
     * Position of the most recent successful selection; stays -1 until one happens.
     */
    private int clickedPosition = -1;
    private int lastPosition = -1;

    /**
     * Raw list of positions, appended in selection order; nothing in this class removes from it.
     */
    private List selectedPositions = new ArrayList();
    String extension;

    /**
     * Shared by every row's listener. It is set true only when both probe attempts throw.
     */
    boolean unsupportedFormat= false;

    private String logTag = getClass().getName();


    /**
     * A maxSelectCount of 0 or less means no limit, because the limit check in the click listener
     * requires it to be positive.
     */
    public LocalImageAdapter(Context context, int maxSelectCount, boolean multiSelect) {
        selectedImages.clear();
        mContext = context;

        inflater = LayoutInflater.from(context);
        this.maxSelectCount = maxSelectCount;
        this.multiSelect = multiSelect;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_images_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (images == null || images.size() <= 0) return;
        final Image image = images.get(position);
        // Written on every bind, so the Image records the row it was last shown at.
        image.setSelectedPosition(position);
        try {
            // Loads a 10%-size thumbnail first, then the image scaled to 200x200 and
            // center-cropped. The transformed result is what goes into the disk cache. Exceptions
            // thrown while building the request are swallowed.
            Glide.with(mContext).load(image.getPath()).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().dontAnimate()
                    .placeholder(R.drawable.shape_placeholder_image).override(200, 200).thumbnail(0.1f).into(holder.thumbnail);
        } catch (Exception e) {
        }
        String url = images.get(position).getPath();
        // Any path containing ".mp4" anywhere, not only at the end, gets the duration label. The
        // GONE branch is needed because holders are recycled from video rows.
        if (url != null && url.contains(".mp4")) {
            holder.videoLength.setVisibility(View.VISIBLE);
            holder.videoLength.setText(LongToTimeUtils.formatTime(image.getLength()));
        } else {
            holder.videoLength.setVisibility(View.GONE);
        }

        // The listener captures this bind's position and Image. It is replaced on every bind, so a
        // recycled holder does not keep an earlier item's listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks on an already selected item do nothing; this listener never unselects.
                if (!image.isSelected()){


                    // MediaExtractor类，用于从媒体文件中提取编码媒体数据
                    Image img = images.get(position);
                    File file = new File(img.getPath());
                    // Takes everything after the first dot in the path, e.g. "/sdcard/a.mp4" gives
                    // "mp4".
                    extension=img.getPath().substring((img.getPath().indexOf(".") + 1), img.getPath().length());// 扩展名
                    MediaExtractor mediaExtractor = new MediaExtractor();

                    // Stays -100 when no track's MIME type starts with "video", and that value
                    // then shows in the log and the error report.
                    int trackIndex = -100;
                    String mime = "";

                    // Probes the clicked path when it is a video; MediaExtractor cannot open a photo,
                    // which is not probed. Any exception here goes to the retry. The field is shared
                    // across clicks, so it is cleared here to keep an earlier failure from blocking
                    // this item.
                    unsupportedFormat = false;
                    if (!img.getPath().contains(".mp4")) {
                        mediaExtractor.release();
                    } else {
                        try {
                            // 从给定的文件路径解析媒体 (the clicked file)
                            mediaExtractor.setDataSource(img.getPath());

                            // Stops at the first video track. Files with no video track finish the
                            // loop and still count as success.
                            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                                MediaFormat format = mediaExtractor.getTrackFormat(i);
                                mime = format.getString(MediaFormat.KEY_MIME);
                                if (mime.startsWith("video")) {
                                    // 通道指定的信道，这代表我们只得到在通道的数据和释放已选择tracks
                                    mediaExtractor.selectTrack(i);
                                    trackIndex = i;
                                    break;
                                }
                            }

                            Log.d(logTag, "onClick: trackIndex = " + trackIndex);

                            // Released on the success path too; the extractor only serves to see
                            // whether the file opens and which track is video.
                            mediaExtractor.release();

                            MobclickAgent.onEvent(mContext, "new_select_image_p", "suc");
                        } catch (Exception e) {
                            // Reached when setDataSource or reading a track format throws. In the
                            // retry, an IOException from setDataSource is only printed before
                            // selectTrack(0) is called. Only an exception escaping that second
                            // attempt marks the item unsupported and reports the path, the last
                            // MIME seen and the track index.
                            mediaExtractor.release();
                            // Retry with a fresh extractor and the first track
                            try {
                                mediaExtractor = new MediaExtractor();
                                try {
                                    mediaExtractor.setDataSource(img.getPath());
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                mediaExtractor.selectTrack(0);
                                mediaExtractor.release();

                            } catch (Exception e1) {

                                unsupportedFormat = true;
                                MobclickAgent.reportError(mContext, "selectTrack2 url: " + img.getPath() + "_mime: " + mime + "_trackIndex: " + trackIndex);

                                MobclickAgent.onEvent(mContext, "new_select_image_p", "err");
                                mediaExtractor.release();
                            }
                        }
                    }




                    // Paths without ".mp4" reach these checks with unsupportedFormat false, so for
                    // them only the file's existence and the limit decide.
                    if (!unsupportedFormat){

                        if (file.exists()) {
                            // With maxSelectCount 3 and two items picked, size 2 < 3, so the click
                            // selects and the listener gets count 3. The next unselected click
                            // sees 3 >= 3 and gets the toast instead.
                            if (maxSelectCount > 0 && (selectedImages.size() >= maxSelectCount || img.isSelected())) {
                                // when not selected and selectedCount is maxSelectCount should not respond to click
                                // when selected regardless of when the selected number does not reach the maximum, should respond to click
                                if (!img.isSelected()) {
                                    ToastCompat.makeText(mContext, "Already selected " + maxSelectCount + " videos", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The flag and the list are updated before notifyItemChanged, so
                                // the rebind draws the selected mask.
                                clickedPosition = position;
                                selectedPositions.add(clickedPosition);
                                img.setSelected(true);
                                addSelected(img);
                                notifyItemChanged(clickedPosition);
                            }
                        } else {
                            ToastCompat.makeText(mContext, "File not found or invalid", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        ToastCompat.makeText(mContext, "This format is not supported for now", Toast.LENGTH_SHORT).show();
                    }






                }


            }

        });


        // Both branches set the mask, because the holder may come from a selected row.
        if (images.get(position).isSelected()) {
            holder.maskIcon.setImageResource(R.drawable.video_selected);
            holder.maskIcon.setVisibility(View.VISIBLE);
        } else {
            holder.maskIcon.setImageResource(0);
            holder.maskIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Appends without a duplicate check and reports the list size after the append as the
     * selection count.
     */
    private void addSelected(Image image) {
        selectedImages.add(image);

        if (imageSelectListener != null) {
            imageSelectListener.onImageSelected(image, true, selectedImages.size());
        }

    }


    @Override
    public int getItemCount() {
        return (images == null) ? 0 : images.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    /**
     * Keeps the caller's list by reference and redraws every row. selectedImages is not cleared,
     * so earlier picks stay in it.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;
        notifyDataSetChanged();

    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    static class ViewHolder extends RecyclerView.ViewHolder  {
        LinearLayout zoomOutLayout;
        ImageView thumbnail;
        ImageView selectIcon;
        ImageView maskIcon;
        TextView videoLength;


        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            maskIcon = (ImageView) itemView.findViewById(R.id.iv_masking);
            zoomOutLayout = (LinearLayout) itemView.findViewById(R.id.image_zoom_out);
            videoLength = (TextView) itemView.findViewById(R.id.video_length);


        }
    }




    public void setOnImageSelectListener(OnImageSelectListener listener) {
        this.imageSelectListener = listener;
    }


    public interface OnImageSelectListener {
        void onImageSelected(Image image, boolean isSelected, int selectCount);
    }



    /**
     * Clears only the Image's flag and redraws the row, so the mask hides and the item can be
     * clicked again. The Image stays in selectedImages and its position stays in
     * selectedPositions. This throws if images is null or position is out of range.
     */
    public void deselectItem(int position){
        //deselect the Image
        images.get(position).setSelected(false);
        notifyItemChanged(position);

    }




}
