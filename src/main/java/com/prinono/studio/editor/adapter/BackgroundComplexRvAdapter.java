/*
 * Feeds a RecyclerView of background choices: one color-picker row at position 0, followed by one
 * tile per asset path in backgroundTexturePaths. The constructor lays both groups out in
 * itemViewTypes (type 1 first, then type 2) and records where each group starts in typeOffsets.
 * getItemViewType and onBindViewHolder both read these two tables. Click listeners set on the
 * adapter are copied into each holder when it binds, and releaseBitmaps is passed on to the last
 * texture holder created.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackgroundComplexRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Only the most recently created holder of each type is kept here; the adapter holds no
     * reference to earlier holders.
     */
    private BgColorRvHolder colorHolder;
    private BgBlurAndBitmapRvHolder blurBitmapHolder;
    /**
     * Holds one view type for each adapter position, so its size is the item count.
     */
    private List<Integer> itemViewTypes = new ArrayList<>();
    /**
     * Maps each view type to the first adapter position of its group; after the constructor, 1
     * maps to 0 and 2 maps to 1.
     */
    private Map<Integer, Integer> typeOffsets = new HashMap<>();

    private List<String> bitmapPaths = new ArrayList<>();
    /**
     * Holds one placeholder string whose only job is to reserve one position for the color row;
     * its text is never bound.
     */
    private List<String> labels = new ArrayList<>();


    /**
     * These fields are read at bind time, so a holder already bound keeps the old listener until
     * it binds again.
     */
    public OnBgColorAddClickListener bgColorAddListener;
    public OnBlurItemClickListener blurItemListener;
    public OnBitmapItemClickListener bitmapItemListener;

    /**
     * Asset paths relative to the assets root; array order is display order, so index i appears at
     * adapter position i + 1.
     */
    public static final String[] backgroundTexturePaths = {
            "sticker/bg_textures/background_18.jpg",
            "sticker/bg_textures/background_1.jpg",
            "sticker/bg_textures/background_2.jpg",
            "sticker/bg_textures/background_3.jpg",
            "sticker/bg_textures/background_4.jpg",
            "sticker/bg_textures/background_5.jpg",
            "sticker/bg_textures/background_6.jpg",
            "sticker/bg_textures/background_7.jpg",
            "sticker/bg_textures/background_8.jpg",
            "sticker/bg_textures/background_9.jpg",
            "sticker/bg_textures/background_10.jpg",
            "sticker/bg_textures/background_11.jpg",
            "sticker/bg_textures/background_12.jpg",
            "sticker/bg_textures/background_26.jpg",
            "sticker/bg_textures/background_28.jpg",
            "sticker/bg_textures/background_29.jpg",
            "sticker/bg_textures/background_30.jpg",
            "sticker/bg_textures/background_32.jpg",
            "sticker/bg_textures/background_33.jpg",
            "sticker/bg_textures/background_34.jpg",
            "sticker/bg_textures/background_35.jpg",
            "sticker/bg_textures/background_36.jpg",
            "sticker/bg_textures/background_37.jpg",
            "sticker/bg_textures/background_38.jpg",
            "sticker/bg_textures/background_39.jpg",
            "sticker/bg_textures/background_40.jpg",
            "sticker/bg_textures/background_42.jpg",
            "sticker/bg_textures/background_43.jpg",
            "sticker/bg_textures/background_44.jpg",
            "sticker/bg_textures/background_45.jpg",
            "sticker/bg_textures/background_46.jpg",
            "sticker/bg_textures/background_50.jpg",
            "sticker/bg_textures/background_52.jpg",
            "sticker/bg_textures/background_53.jpg",
            "sticker/bg_textures/background_54.jpg",
            "sticker/bg_textures/background_55.jpg",
            "sticker/bg_textures/background_56.jpg",
            "sticker/bg_textures/background_57.jpg",
            "sticker/bg_textures/background_58.jpg",
            "sticker/bg_textures/background_13.jpg",
            "sticker/bg_textures/background_14.jpg",
            "sticker/bg_textures/background_15.jpg",
            "sticker/bg_textures/background_16.jpg",
            "sticker/bg_textures/background_17.jpg",
    };


    public BackgroundComplexRvAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Copies the paths into a list so registerItemType can count them like any other group.
        for (int i = 0; i < backgroundTexturePaths.length; i++) {
            bitmapPaths.add(backgroundTexturePaths[i]);
        }

        labels.add("Add Label");

        // Order matters: registering type 1 first puts the color row at position 0 and shifts
        // every texture down by one.
        registerItemType(1, labels);
        registerItemType(2, bitmapPaths);
    }

    //记录该类型的起始位置，并为每一项登记类型
    private void registerItemType(int type, List items) {
        typeOffsets.put(type, itemViewTypes.size());
        for (int i = 0; i < items.size(); i++) {
            itemViewTypes.add(type);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return itemViewTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only types 1 and 2 get a holder; any other view type returns null.
        switch (viewType) {
            case 1:
                colorHolder = new BgColorRvHolder(context, inflater.inflate(2131361964, parent, false));
                holder = colorHolder;
                break;
            case 2:
                blurBitmapHolder = new BgBlurAndBitmapRvHolder(context, inflater.inflate(2131361963, parent, false));
                holder = blurBitmapHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Converts the adapter position into an index within its group: for position 3, type 2 has
        // offset 1, so realPosition is 2 and bitmapPaths.get(2) is bound.
        int realPosition = position - typeOffsets.get(viewType);

        switch (viewType) {
            case 1: {
                BgColorRvHolder colorHolder = (BgColorRvHolder) holder;
                colorHolder.setOnBgColorAddClickListener(bgColorAddListener);
                // The color row has no per-position data, so null is passed as the item.
                colorHolder.bindItem(null, position);
                break;
            }
            case 2: {
                BgBlurAndBitmapRvHolder labelHolder = (BgBlurAndBitmapRvHolder) holder;
                labelHolder.setOnBlurItemClickListener(blurItemListener);
                labelHolder.setOnBitmapItemClickListener(bitmapItemListener);
                // The holder gets the adapter position, not realPosition. Its blur check compares
                // against 1, so the first texture (position 1, realPosition 0, background_18.jpg)
                // fires the blur listener instead of the bitmap listener.
                labelHolder.bindItem(bitmapPaths.get(realPosition), position);
                break;
            }
        }
    }


    /**
     * Each setter only stores the listener; the listener reaches a holder at that holder's next
     * bind.
     */
    public void setOnBitmapItemClickListener(OnBitmapItemClickListener bitmapListener) {
        this.bitmapItemListener = bitmapListener;
    }

    public void setOnBlurItemClickListener(OnBlurItemClickListener blurListener) {
        this.blurItemListener = blurListener;
    }

    public void setOnBgColorAddClickListener(OnBgColorAddClickListener colorAddListener) {
        this.bgColorAddListener = colorAddListener;
    }

    @Override
    public int getItemCount() {
        return itemViewTypes.size();
    }

    public void releaseBitmaps() {
        // Only the last texture holder created is reached, but the list it recycles is static, so
        // this empties the list shared by every texture holder.
        if (null != blurBitmapHolder) {
            blurBitmapHolder.recycleCachedBitmaps();
        }
    }

    public interface OnBitmapItemClickListener {
        /**
         * bmp is decoded from the asset at path when the tile is clicked, and is null if the asset
         * cannot be opened.
         */
        void onBitmapItemClick(Bitmap bmp, String path);
    }

    public interface OnBlurItemClickListener {
        /**
         * The texture holder always passes 0 as index.
         */
        void onBlurItemClick(int index);
    }

    public interface OnBgColorAddClickListener {
        /**
         * Receives the color chosen in the nested color list of the color row.
         */
        void onBgColorAdd(int color);
    }
}
