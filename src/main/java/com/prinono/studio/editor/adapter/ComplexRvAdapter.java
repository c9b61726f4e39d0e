/*
 * Feeds a RecyclerView of text-sticker choices: an add-label button at position 0, followed by one
 * tile per bubble asset in bubblePaths. As in the background adapter, the groups are laid out in
 * itemViewTypes, each group's first position is stored in typeOffsets, and each row is bound with
 * its index inside its group. All bubble holders share one thumbnail cache and one StickerInfo
 * list owned here. The adapter keeps every bubble holder so releaseBitmaps can reach each one.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prinono.studio.editor.bean.StickerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComplexRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * These fields hold only the most recently created holder of each type; bubbleHolders keeps
     * every bubble holder.
     */
    private LabelButtonHolder labelHolder;
    private BubbleListHolder bubbleHolder;
    private List<BubbleListHolder> bubbleHolders = new ArrayList<>();
    /**
     * Position 0 is type 1, and positions 1 to bubblePaths.length are type 2.
     */
    private List<Integer> itemViewTypes = new ArrayList<>();
    /**
     * After the constructor, 1 maps to 0 and 2 maps to 1: the first position of each group.
     */
    private Map<Integer, Integer> typeOffsets = new HashMap<>();

    private List<String> bubblePathList = new ArrayList<>();
    private List<String> labels = new ArrayList<>();

    //监听
    public OnBubbleTextItemClickListener bubbleClickListener;
    public OnLabelAddClickListener labelAddListener;
    /**
     * Passed to every bubble holder; keys are indexes within the bubble group and values are the
     * scaled thumbnails.
     */
    HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Grows as bubble positions are first bound, so its order follows first-bind order, not
     * bubblePaths.
     */
    private List<StickerInfo> stickerInfos = new ArrayList<>();

    /**
     * Asset paths relative to the assets root; index i appears at adapter position i + 1.
     */
    public static final String[] bubblePaths = {
            "sticker/bubble/bubble1.png",
            "sticker/bubble/bubble2.png",
            "sticker/bubble/bubble3.png",
            "sticker/bubble/bubble4.png",
            "sticker/bubble/bubble5.png",
            "sticker/bubble/bubble6.png",
            "sticker/bubble/bubble7.png",
            "sticker/bubble/bubble8.png",
            "sticker/bubble/bubble9.png",
            "sticker/bubble/bubble10.png",
            "sticker/bubble/bubble11.png",
            "sticker/bubble/bubble12.png",
            "sticker/bubble/bubble13.png",
            "sticker/bubble/bubble14.png",
            "sticker/bubble/bubble15.png",
            "sticker/bubble/bubble16.png",
            "sticker/bubble/bubble17.png",
            "sticker/bubble/bubble18.png",
            "sticker/bubble/bubble19.png",
            "sticker/bubble/bubble20.png",
    };


    public ComplexRvAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        for (int i = 0; i < bubblePaths.length; i++) {
            bubblePathList.add(bubblePaths[i]);
        }

        labels.add("Add Label");

        // Registering the label group first puts the button at position 0 and shifts every bubble
        // down by one.
        registerItemType(1, labels);
        registerItemType(2, bubblePathList);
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
        return itemViewTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                labelHolder = new LabelButtonHolder(context, inflater.inflate(2131361971, parent, false));
                holder = labelHolder;
                break;
            case 2:
                // Each bubble holder gets this adapter's own cache and list objects, which lets
                // thumbnails and StickerInfos outlive any single holder.
                bubbleHolder = new BubbleListHolder(context, bitmapCache, stickerInfos, inflater.inflate(2131361978, parent, false));
                // Recorded so releaseBitmaps also reaches holders that are no longer on screen.
                bubbleHolders.add(bubbleHolder);
                holder = bubbleHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Example: position 5 is type 2 with offset 1, so realPosition 4 binds bubble5.png.
        int realPosition = position - typeOffsets.get(viewType);

        switch (viewType) {
            case 1: {
                LabelButtonHolder labelHolder = (LabelButtonHolder) holder;
                labelHolder.setOnLabelAddClickListener(labelAddListener);
                labelHolder.bindItem(labels.get(realPosition), realPosition);
                break;
            }
            case 2: {
                BubbleListHolder bubbleHolder = (BubbleListHolder) holder;
                bubbleHolder.setOnBubbleTextItemClickListener(bubbleClickListener);
                // Unlike the background adapter, this passes realPosition, which is also the
                // bitmapCache key, so a bubble always maps to the same cache entry whichever
                // holder binds it.
                bubbleHolder.bindItem(bubblePathList.get(realPosition), realPosition);
                break;
            }
        }
    }


    public void setOnBubbleTextItemClickListener(OnBubbleTextItemClickListener clickListener) {
        this.bubbleClickListener = clickListener;
    }

    public void setOnLabelAddClickListener(OnLabelAddClickListener labelListener) {
        this.labelAddListener = labelListener;
    }

    @Override
    public int getItemCount() {
        return itemViewTypes.size();
    }

    /**
     * Frees the thumbnails decoded by every bubble holder created, and leaves the
     * bitmapCache entries in place. Nothing happens if no bubble row was ever created.
     */
    public void releaseBitmaps() {
        for (BubbleListHolder holder : bubbleHolders) {
            holder.recycleBitmaps();
        }
    }

    public interface OnBubbleTextItemClickListener {
        /**
         * Receives the shared StickerInfo for the clicked bubble, with its source bitmaps just set
         * by the holder.
         */
        void onBubbleTextItemClick(StickerInfo item);
    }

    public interface OnLabelAddClickListener {
        void onLabelAdd();
    }
}
