/*
 * Turns a flat list of images and videos into a grid grouped by day. loadImages builds the list on
 * a background thread: each calendar day gets a header item of view type 0, followed by that day's
 * media as view type 1. The result is swapped in as items. onCreateViewHolder and onBindViewHolder
 * choose the header or media layout by that view type. A tap either reports to the click listener
 * or, in selection mode, toggles the image in selectedImages, which the long-press path shares.
 * Every change is reported through the long-click listener with the new count. items stays null
 * until a load succeeds.
 */
package com.image.singleselector.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import com.image.singleselector.entry.Image;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class ProductionImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Image> items;
    private SimpleDateFormat timeFormat;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Adapter positions that are drawn as selected when bound. They are set from outside and only
     * read in bindImageItem, separately from selectedImages.
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * When true, a tap toggles selection instead of calling the click listener. A long press sets
     * it to true, and the adapter itself never sets it back to false.
     */
    public boolean selectionMode;
    /**
     * Selected images in the order they were picked. contains and remove rely on Image equality,
     * and getSelectedImages hands out this same list.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();

    /**
     * items is not assigned here, so getItemCount returns 0 until loadImages completes.
     */
    public ProductionImageAdapter(Context context, int columnSize, boolean selectionMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.selectionMode = selectionMode;
        timeFormat = new SimpleDateFormat("mm:ss");
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the Image itself; buildImageList sets 0 on headers and 1 on media
        // copies.
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 gets the header layout; any other value is treated as a media cell.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.time_header_view, parent, false);
            return new TimeViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.production_adapter_images_item, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (items != null && items.size() > 0) {
            final Image image = items.get(position);
            if (getItemViewType(position) == 0) {
                // TimeViewHolder extends ViewHolder, so the view type, not the instanceof check
                // alone, keeps headers out of the media branch.
                if (holder instanceof TimeViewHolder) {
                    bindTimeHeader(image, holder, position);
                }
            } else {
                if (holder instanceof ViewHolder) {
                    bindImageItem(image, holder, position);
                }
            }
        }
    }

    private void bindTimeHeader(Image image, RecyclerView.ViewHolder holder, final int position) {
        TimeViewHolder timeHolder = (TimeViewHolder) holder;
        timeHolder.adFrame.setVisibility(View.GONE);
        timeHolder.divider.setVisibility(View.GONE);

        // The font is loaded from assets again on every header bind.
        final Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        timeHolder.timeText.setTypeface(tf);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        if (image.getDate() != null) {
            // The header date was produced as "MMM dd yyyy", so splitting on spaces gives month,
            // day and year tokens, and index 2 is the year.
            String dateArry[] = image.getDate().split(" ");

            // Dates of the current year are shown without the year
            if (dateArry[2].equals(String.valueOf(year))) {
                timeHolder.timeText.setText(capitalize(dateArry[0]) + " " + dateArry[1]);
            } else {
                timeHolder.timeText.setText(capitalize(image.getDate()));
            }
        }
    }

    /**
     * Uppercases only an ASCII lowercase first character, by subtracting 32 (the gap between 'a'
     * and 'A'); other characters are returned unchanged. arr[0] needs a non-empty string.
     */
    public String capitalize(String s) {
        char[] arr = s.toCharArray();
        if (arr[0] >= 'a' && arr[0] <= 'z') {
            arr[0] -= 32;
        }
        return new String(arr);
    }

    private void bindImageItem(final Image image, final RecyclerView.ViewHolder holder, int position) {
        String path = image.getPath();
        final ViewHolder imageItemHolder = ((ViewHolder) holder);
        if (imageItemHolder.image != null && path != null) {
            try {
                // Skips the memory cache, caches the resized result on disk, decodes at 200x200
                // and shows a 10% thumbnail first. Any exception is swallowed so the rest of the
                // bind still runs.
                Glide.with(context)
                        .load(path)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .fitCenter()
                        .placeholder(R.drawable.placeholder_image)
                        .override(200, 200)
                        .thumbnail(0.1f)
                        .into(((ViewHolder) holder).image);
            } catch (Exception e) {
            }
        }

        // Holders are recycled, so the selection overlay is cleared first and re-applied from
        // selectedPositions at the end of this method.
        if (imageItemHolder.selectIcon != null) {
            imageItemHolder.selectIcon.setVisibility(View.GONE);
        }

        if (imageItemHolder.maskView != null) {
            imageItemHolder.maskView.setVisibility(View.GONE);
        }

        // A path counts as a video only if it contains ".mp4"; a null path is treated as an image.
        if (path == null || !path.contains(".mp4")) {
            if (imageItemHolder.durationText != null) {
                imageItemHolder.durationText.setText("");
            }
            if (imageItemHolder.videoIcon != null) {
                imageItemHolder.videoIcon.setVisibility(View.GONE);
            }
        } else {
            long duration = image.getDuration();
            if (imageItemHolder.durationText != null) {
                // Converts milliseconds to mm:ss, e.g. 125000 gives 125000/60000 = 2 and 125 % 60
                // = 5, so "02:05". Minutes are not wrapped, so 3600000 gives "60:00".
                imageItemHolder.durationText.setText(String.format("%02d:%02d", duration / 60000, (duration / 1000) % 60));
            }
            if (imageItemHolder.videoIcon != null) {
                imageItemHolder.videoIcon.setVisibility(View.VISIBLE);
            }
        }

        if (imageItemHolder.itemView != null) {
            // New listeners are attached on each bind and capture this bind's image and holder.
            imageItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        if (selectedImages.contains(image)) {
                            removeSelected(image);
                            updateSelectionView((ViewHolder) holder, false);
                        } else {
                            addSelected(image);
                            updateSelectionView((ViewHolder) holder, true);
                        }
                    } else {
                        if (itemClickListener != null) {
                            // The position is read at click time through getAdapterPosition, not
                            // taken from the bind-time position.
                            itemClickListener.onItemClick(image, holder.getAdapterPosition());
                        }
                    }
                }
            });
            imageItemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press switches on selection mode, then toggles exactly like a tap
                    // does in that mode. Returning true consumes the event so no click follows.
                    selectionMode = true;
                    if (selectedImages.contains(image)) {
                        removeSelected(image);
                        updateSelectionView((ViewHolder) holder, false);
                    } else {
                        addSelected(image);
                        updateSelectionView((ViewHolder) holder, true);
                    }
                    return true;
                }
            });
        }

        // The cell is marked if its position equals any entry; duplicate entries just apply the
        // same state again.
        if (selectedPositions != null) {
            int size = selectedPositions.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (position == selectedPositions.get(i)) {
                        updateSelectionView(imageItemHolder, true);
                    }
                }
            }
        }
    }

    /**
     * The listener gets the count after the change, so the first selection reports size 1.
     */
    private void addSelected(Image image) {
        selectedImages.add(image);
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(image, true, selectedImages.size());
        }
    }

    private void removeSelected(Image image) {
        selectedImages.remove(image);
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(image, false, selectedImages.size());
        }
    }

    /**
     * Unlike bindImageItem, this assumes selectIcon and maskView are both non-null.
     */
    private void updateSelectionView(ViewHolder holder, boolean selected) {
        if (selected) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Start and end of one load, used only for the timing event in onPostExecute.
     */
    private long loadStartTime;
    private long loadEndTime;

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the calling thread and buildImageList in
     * the background. items is therefore replaced only after grouping finishes, and images must
     * not change meanwhile.
     */
    public void loadImages(final ArrayList<Image> images) {
        AsyncTask<Void, Void, ArrayList<Image>> task = new AsyncTask<Void, Void, ArrayList<Image>>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Dialog failures are swallowed; if the dialog cannot be created, loadStartTime is
                // not recorded for this load.
                try {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                    }
                    loadStartTime = System.currentTimeMillis();
                } catch (Exception e) {

                }
            }

            @Override
            protected ArrayList<Image> doInBackground(Void... view) {
                return buildImageList(view);
            }

            // The same format both produces the day strings and parses them back in the
            // comparator.
            private SimpleDateFormat dateFormat;

            // Groups the images by day, newest day first, each group led by a header item
            protected ArrayList<Image> buildImageList(Void... view) {
                try {
                    ArrayList<Image> images2 = new ArrayList<>();
                    ArrayList<String> distinctList = new ArrayList<>();
                    // The TreeSet removes duplicate day strings; its alphabetical order is
                    // replaced by the sort below.
                    Set<String> distinctDates = new TreeSet<>();
                    distinctDates.clear();
                    dateFormat = new SimpleDateFormat("MMM dd yyyy");
                    for (Image i : images) {
                        // time holds seconds; multiplying by 1000L in long arithmetic gives
                        // milliseconds without int overflow.
                        distinctDates.add(dateFormat.format(new Date(i.time * 1000L)));
                    }

                    distinctList.clear();
                    distinctList.addAll(distinctDates);

                    // The comparator returns 1 when d1 is the earlier day, so the list ends up
                    // newest first. Strings that fail to parse compare as equal.
                    Collections.sort(distinctList, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return compareDates((String) o1, (String) o2);
                        }

                        public int compareDates(String d1, String d2) {
                            if (d1 == null && d2 == null) {
                                return 0;
                            }

                            try {
                                if (d1.equals(d2)) {
                                    return 0;
                                } else if (d1 == null) {
                                    return -1;
                                } else if (d2 == null) {
                                    return 1;
                                } else if (dateFormat.parse(d1).before(dateFormat.parse(d2))) {
                                    return 1;
                                } else if (dateFormat.parse(d1).after(dateFormat.parse(d2))) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            } catch (ParseException e) {
                                return 0;
                            } catch (IllegalArgumentException e2) {
                                return 0;
                            }
                        }
                    });

                    images2.clear();
                    // For each day, a header carrying the day string is added, then every input
                    // image is scanned for that day. The cost is days × images, and the input
                    // order is kept within a day.
                    for (String data : distinctList) {
                        Image image = new Image();
                        image.setViewType(0);
                        image.setPath("tiem_item");
                        image.setDate(data);
                        images2.add(image);

                        for (Image j : images) {
                            if (dateFormat.format(new Date(j.time * 1000L)).equals(data)) {
                                // A fresh Image with view type 1 is built from the source fields
                                // instead of reusing the input object.
                                Image image2 = new Image();
                                image2.setViewType(1);
                                image2.setTime(j.time);
                                image2.setDuration(j.duration);
                                image2.setName(j.name);
                                image2.setPath(j.path);
                                images2.add(image2);
                            }
                        }
                    }
                    return images2;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Image> images) {
                super.onPostExecute(images);
                try {
                    // Only a non-null result replaces items and triggers a refresh; both branches
                    // close the dialog.
                    if (images != null) {
                        progressDialog.dismiss();
                        ProductionImageAdapter.this.items = images;
                        notifyDataSetChanged();

                        // Broadcasts the "show_folder_image" action once the grouped list is
                        // visible.
                        context.sendBroadcast(new Intent("show_folder_image"));
                        loadEndTime = System.currentTimeMillis();
                        // Loads under 10 s are reported as fractional seconds, e.g. 2345 ms gives
                        // "2.345s". Anything longer is reported as the fixed value "11s".
                        if ((loadEndTime - loadStartTime) < 10000) {
                            MobclickAgent.onEvent(context, "image_loading_time_para", String.valueOf((loadEndTime - loadStartTime) * 1.0f / 1000) + "s");
                        } else {
                            MobclickAgent.onEvent(context, "image_loading_time_para", "11s");
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        };
        task.execute();
    }

    /**
     * Looks up the media cell views once per holder. An id absent from the inflated layout leaves
     * its field null, which bindImageItem checks for.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectIcon;
        View maskView;
        TextView durationText;
        ImageView videoIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
            maskView = itemView.findViewById(R.id.mask_view);
            durationText = (TextView) itemView.findViewById(R.id.video_duration);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
        }
    }

    /**
     * Because it extends ViewHolder, the media-cell lookups also run against the header layout,
     * and any ids missing there stay null.
     */
    static class TimeViewHolder extends ViewHolder {
        TextView timeText;
        FrameLayout adFrame;
        LinearLayout adLayout;
        View divider;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time_header);
            adFrame = (FrameLayout) itemView.findViewById(R.id.frame_ad_layout);
            adLayout = (LinearLayout) itemView.findViewById(R.id.ad_layout);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public void onDestroy() {
    }

    /**
     * Returns the grouped list, headers included, or null before the first successful load.
     */
    public ArrayList<Image> getItems() {
        return items;
    }

    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Like resetSelection, this only empties the list; selectionMode is left as it is.
     */
    public void clearSelected() {
        if (selectedImages != null && selectedImages.size() > 0) {
            selectedImages.clear();
        }
    }

    public void resetSelection() {
        selectedImages.clear();
    }

    /**
     * position counts header items too, since it indexes the grouped list.
     */
    public interface OnItemClickListener {
        void onItemClick(Image image, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * selected is true on add and false on remove; size is the selection count after the
         * change.
         */
        void onItemLongClick(Image image, boolean selected, int size);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * The positions index the grouped list, headers included, and take effect only when a cell is
     * next bound.
     */
    public void setSelectedPositions(ArrayList<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }
}
