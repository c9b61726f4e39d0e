/*
 * Shows video items in a RecyclerView grid and lets the user pick them one click at a time, up to
 * maxSelectCount. setImages supplies the list. Each bind loads a Glide thumbnail, shows the
 * duration label, draws the selected mask and sets a click listener. A click on an unselected item
 * probes the file with MediaExtractor, then requires the extension after the last dot to be
 * exactly "mp4" and the file to exist. Only then is the Image marked selected, appended to
 * selectedImages and its new count reported to the OnImageSelectListener. Probe and format
 * outcomes are also sent as MobclickAgent events.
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

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    private Context mContext;

    private LayoutInflater inflater;
    private ArrayList<Image> images;
    private int maxSelectCount;
    private boolean multiSelect;
    /**
     * Live list in selection order; it is public, so callers can read and change it directly.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();
    private OnImageSelectListener imageSelectListener;
    /**
     * Stored by setOnItemClickListener; OnItemClickListener declares no methods.
     */
    private OnItemClickListener itemClickListener;
    private int clickedPosition = -1;
    private int lastPosition = -1;
    /**
     * Raw list of positions, appended in selection order; nothing in this class removes from it.
     */
    private List selectedPositions = new ArrayList();
    String extension;
    /**
     * Shared by every row's listener. It is reset at the start of each click and set true only
     * when both probe attempts throw.
     */
    boolean unsupportedFormat= false;
    private String logTag = getClass().getName();



    /**
     * A maxSelectCount of 0 or less means no limit, because the limit check in the click listener
     * requires it to be positive.
     */
    public VideoAdapter(Context context, int maxSelectCount, boolean multiSelect) {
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
            // center-cropped, caching the transformed result on disk. Request-building exceptions
            // are swallowed.
            Glide.with(mContext).load(image.getPath()).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().dontAnimate()
                    .placeholder(R.drawable.shape_placeholder_image).override(200, 200).thumbnail(0.1f).into(holder.thumbnail);
        } catch (Exception e) {
        }
        images.get(position).getPath();
        // Shown for every row whatever the path, so it is always reset on recycled holders.
        holder.videoLength.setVisibility(View.VISIBLE);
        holder.videoLength.setText(LongToTimeUtils.formatTime(image.getLength()));

        // The listener captures this bind's position and Image, and it is replaced on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks on an already selected item do nothing; this listener never unselects.
                if (!image.isSelected()){

                    Image img = images.get(position);
                    File file = new File(img.getPath());
                    // Everything after the last dot in the path. A dot in a directory name, e.g.
                    // "/sdcard/v.1/a.mp4", still gives "mp4".
                    extension=img.getPath().substring((img.getPath().lastIndexOf(".") + 1), img.getPath().length());// 扩展名

                    MediaExtractor mediaExtractor = new MediaExtractor();
                    // Stays -100 when no track's MIME type starts with "video"; that value then
                    // shows in the log and the error report.
                    int trackIndex = -100;
                    String mime = "";
                    unsupportedFormat = false;



                    // Every clicked item is probed, whatever its extension.
                    try {
                        // 从给定的文件路径解析媒体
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
                        unsupportedFormat = false;

                        mediaExtractor.release();

                        MobclickAgent.onEvent(mContext, "new_select_video_p", "suc");
                    } catch (Exception e) {
                        // Reached when setDataSource or reading a track format throws. In the
                        // retry, an IOException from setDataSource is only printed before
                        // selectTrack(0) is called. Only an exception escaping that second attempt
                        // marks the item unsupported and reports the path, the last MIME seen and
                        // the track index.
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


                    if (!unsupportedFormat){

                        // A file that opens can still be refused, because the comparison is exact
                        // and case-sensitive. "clip.MP4" gives "MP4" and "clip.mov" gives "mov";
                        // both get the unsupported toast.
                        if (extension.equals("mp4")) {
                            if (file.exists()) {
                                // With maxSelectCount 2 and one item picked, size 1 < 2, so the
                                // click selects and the listener gets count 2. The next unselected
                                // click sees 2 >= 2 and gets the toast instead.
                                if (maxSelectCount > 0 && (selectedImages.size() >= maxSelectCount || img.isSelected())) {
                                    // when not selected and selectedCount is maxSelectCount should not respond to click
                                    // when selected regardless of when the selected number does not reach the maximum, should respond to click
                                    if (!img.isSelected()) {
                                        ToastCompat.makeText(mContext, "Already selected " + maxSelectCount + " videos", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // The flag and the list are updated before notifyItemChanged,
                                    // so the rebind draws the selected mask.
                                    clickedPosition = position;
                                    selectedPositions.add(clickedPosition);
                                    img.setSelected(true);
                                    addSelected(img);
                                    notifyItemChanged(clickedPosition);
                                    Log.d(logTag, "onClick: videoFormatString = " + extension);
                                }
                            } else {
                                ToastCompat.makeText(mContext, "File not found or invalid", Toast.LENGTH_SHORT).show();
                            }
                            // Sent whether the file existed and whether or not the limit stopped
                            // the selection.
                            MobclickAgent.onEvent(mContext, "video_format_2_p", extension);
                        } else {

                            ToastCompat.makeText(mContext, "This video format is not supported for now" , Toast.LENGTH_SHORT).show();

                            MobclickAgent.onEvent(mContext, "video_format_2_p", extension);
                        }
                    }else {
                        // Reached only when the retry probe threw; the extension is not checked or
                        // reported on this path.
                        ToastCompat.makeText(mContext, "This video format is not supported for now" , Toast.LENGTH_SHORT).show();
                        Log.d(logTag, "onClick: isUrlSelectTrackException1 = "+unsupportedFormat);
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


    static class ViewHolder extends RecyclerView.ViewHolder {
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


    /**
     * Keeps the caller's list by reference and redraws every row. selectedImages is not cleared,
     * so earlier picks stay in it.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;
        notifyDataSetChanged();
    }


    public void setOnImageSelectListener(OnImageSelectListener listener) {
        this.imageSelectListener = listener;
    }
    public interface OnImageSelectListener {
        void onImageSelected(Image image, boolean isSelected, int selectCount);
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {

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
