/*
 * Lists animation thumbnails loaded from the app's assets in two switchable groups, in/out and
 * transitions. A tap hands the matching animation JSON asset path and the thumbnail to a listener.
 * Each group's thumbnail and JSON arrays are parallel, and thumbPathGroups and jsonPathGroups hold
 * the groups at the same indexes. switchGroup swaps the current pair, clears bitmapCache and
 * rebinds. Thumbnails are decoded lazily on the first bind of a position and also kept in
 * loadedBitmaps, so recycleBitmaps can free them.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.bean.StickerInfo;
import com.prinono.studio.main.util.MobClickUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnimationListAdapter extends RecyclerView.Adapter {
    private OnAnimationListItemClickListener listener;
    private Context context;
    protected String[] downloadUrls = new String[]{
            "http://203.0.113.10/video_editor/dynamic_sticker/dyn2.zip",
    };

    /**
     * Paths are relative to the assets root. Each group has ten entries, so the list shows ten
     * items whichever group is current.
     */
    protected String[] inOutThumbPaths = new String[]{
            "lottie_animation_thumbs"+File.separator+"in_out"+File.separator+"anim_in_01.png",
            "lottie_animation_thumbs"+File.separator+"in_out"+File.separator+"anim_in_02.png",
            "lottie_animation_thumbs"+File.separator+"in_out"+File.separator+"anim_in_03.png",
            "lottie_animation_thumbs"+File.separator+"in_out"+File.separator+"anim_in_04.png",
            "lottie_animation_thumbs"+File.separator+"in_out"+File.separator+"anim_in_05.png",
            "lottie_animation_thumbs"+File.separator+"in_out"+File.separator+"anim_out_01.png",
            "lottie_animation_thumbs"+File.separator+"in_out"+File.separator+"anim_out_02.png",
            "lottie_animation_thumbs"+File.separator+"in_out"+File.separator+"anim_out_03.png",
            "lottie_animation_thumbs"+File.separator+"in_out"+File.separator+"anim_out_04.png",
            "lottie_animation_thumbs"+File.separator+"in_out"+File.separator+"anim_out_05.png",
    };

    protected String[] transThumbPaths = new String[]{
            "lottie_animation_thumbs"+File.separator+"trans"+File.separator+"anim_trans_01.png",
            "lottie_animation_thumbs"+File.separator+"trans"+File.separator+"anim_trans_02.png",
            "lottie_animation_thumbs"+File.separator+"trans"+File.separator+"anim_trans_03.png",
            "lottie_animation_thumbs"+File.separator+"trans"+File.separator+"anim_trans_04.png",
            "lottie_animation_thumbs"+File.separator+"trans"+File.separator+"anim_trans_05.png",
            "lottie_animation_thumbs"+File.separator+"trans"+File.separator+"anim_trans_06.png",
            "lottie_animation_thumbs"+File.separator+"trans"+File.separator+"anim_trans_07.png",
            "lottie_animation_thumbs"+File.separator+"trans"+File.separator+"anim_trans_08.png",
            "lottie_animation_thumbs"+File.separator+"trans"+File.separator+"anim_trans_09.png",
            "lottie_animation_thumbs"+File.separator+"trans"+File.separator+"anim_trans_10.png",
    };

    /**
     * Entry i pairs with inOutThumbPaths[i], since a click reads the same index from both arrays;
     * length and order must match.
     */
    protected String[] inOutJsonPaths = new String[]{
            "lottie_animation_json"+File.separator+"in_out"+File.separator+"anim_in_01.json",
            "lottie_animation_json"+File.separator+"in_out"+File.separator+"anim_in_02.json",
            "lottie_animation_json"+File.separator+"in_out"+File.separator+"anim_in_03.json",
            "lottie_animation_json"+File.separator+"in_out"+File.separator+"anim_in_04.json",
            "lottie_animation_json"+File.separator+"in_out"+File.separator+"anim_in_05.json",
            "lottie_animation_json"+File.separator+"in_out"+File.separator+"anim_out_01.json",
            "lottie_animation_json"+File.separator+"in_out"+File.separator+"anim_out_02.json",
            "lottie_animation_json"+File.separator+"in_out"+File.separator+"anim_out_03.json",
            "lottie_animation_json"+File.separator+"in_out"+File.separator+"anim_out_04.json",
            "lottie_animation_json"+File.separator+"in_out"+File.separator+"anim_out_05.json",
    };

    protected String[] transJsonPaths = new String[]{
            "lottie_animation_json"+File.separator+"trans"+File.separator+"anim_trans_01.json",
            "lottie_animation_json"+File.separator+"trans"+File.separator+"anim_trans_02.json",
            "lottie_animation_json"+File.separator+"trans"+File.separator+"anim_trans_03.json",
            "lottie_animation_json"+File.separator+"trans"+File.separator+"anim_trans_04.json",
            "lottie_animation_json"+File.separator+"trans"+File.separator+"anim_trans_05.json",
            "lottie_animation_json"+File.separator+"trans"+File.separator+"anim_trans_06.json",
            "lottie_animation_json"+File.separator+"trans"+File.separator+"anim_trans_07.json",
            "lottie_animation_json"+File.separator+"trans"+File.separator+"anim_trans_08.json",
            "lottie_animation_json"+File.separator+"trans"+File.separator+"anim_trans_09.json",
            "lottie_animation_json"+File.separator+"trans"+File.separator+"anim_trans_10.json",
    };


    /**
     * Group order is fixed by the constructor: index 0 is in/out, 1 is transitions.
     */
    private List<String[]> thumbPathGroups = new ArrayList<>();
    private List<String[]> jsonPathGroups = new ArrayList<>();
    /**
     * Starts on the in/out group.
     */
    private String[] currentThumbPaths = inOutThumbPaths;
    private String[] currentJsonPaths = inOutJsonPaths;

    private String logTag = getClass().getName();

    /**
     * Holds every decoded thumbnail, including ones dropped from bitmapCache by switchGroup, so
     * recycleBitmaps can still reach them.
     */
    private List<Bitmap> loadedBitmaps = new ArrayList<>();
    private List<StickerInfo> stickers = new ArrayList<>();

    /**
     * Thumbnails are cached by adapter position for the current group and reused on rebind.
     * Switching groups clears the cache.
     */
    HashMap<Integer, AnimationDrawable> drawableCache = new HashMap<>();
    /**
     * A null value, whether absent or from a failed decode, counts as a miss, so that position is
     * decoded again on its next bind.
     */
    HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

    public AnimationListAdapter(Context context) {
        this.context = context;


        // The order of these adds defines the index that switchGroup expects.
        thumbPathGroups.add(inOutThumbPaths);
        thumbPathGroups.add(transThumbPaths);

        jsonPathGroups.add(inOutJsonPaths);
        jsonPathGroups.add(transJsonPaths);
    }

    public AnimationListHolder createAnimationHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching; RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131361962, parent,
                false);
        return new AnimationListHolder(view);
    }

    public void bindAnimationHolder(final AnimationListHolder holder, final int position) {

        // A position whose asset fails to load stays null, so every later bind retries it and
        // appends another entry to stickers and loadedBitmaps.
        if (bitmapCache.get(position) == null) {
            Bitmap imageBitmap = loadBitmap(context, currentThumbPaths[position]);
            // Wraps the thumbnail as a one-frame StickerInfo.
            StickerInfo stickerInfo = new StickerInfo();
            stickerInfo.getBitmaps().add(imageBitmap);
            stickerInfo.setFrameCount(1);
            stickers.add(stickerInfo);
            loadedBitmaps.add(imageBitmap);

            bitmapCache.put(position, imageBitmap);
        }
        // A null bitmap clears the image, so an unreadable asset shows as an empty cell.
        holder.image.setImageBitmap(bitmapCache.get(position));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The arrays are read at click time, so the event and the callback use the
                    // group that is current when the tap happens.
                    MobClickUtil.onEvent(context, "edit_click_sticker_tab_para", currentThumbPaths[position]);
                    // Any exception from the listener is caught, logged and shown as a short retry
                    // toast, so a failing handler does not end the click.
                    try{
                        // The thumbnail passed on can be null if its decode failed.
                        listener.onAnimationItemClick(currentJsonPaths[position], bitmapCache.get(position));
                    }catch(Exception e){
                        Log.d(logTag, "onClick: e = " + e);
                        ToastCompat.makeText(context, "Loading stickers, please wait and try again.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAnimationHolder((AnimationListHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnimationHolder(parent, viewType);
    }



    @Override
    public int getItemCount() {
        // Follows the current group.
        return currentThumbPaths.length;
    }

    public void setOnAnimationListItemClickListener(OnAnimationListItemClickListener listener) {
        this.listener = listener;
    }

    static class AnimationListHolder extends RecyclerView.ViewHolder{
        ImageView image;
        ImageView selectIndicator;
        public AnimationListHolder(View itemView){
            super(itemView);
            image = itemView.findViewById(R.id.iv_animation);
            selectIndicator = itemView.findViewById(R.id.iv_animation_select);
        }
    }

    /**
     * Receives the JSON asset path relative to the assets root, and the cached thumbnail.
     */
    public interface OnAnimationListItemClickListener {
        void onAnimationItemClick(String animPath, Bitmap thumbnail);
    }

    /**
     * index must be 0 or 1, or List.get throws IndexOutOfBoundsException. The cache is cleared
     * because its keys are positions: position 3 means a different thumbnail in each group, and
     * keeping the entries would show the old group's images.
     */
    public void switchGroup(int index) {
        currentThumbPaths = thumbPathGroups.get(index);
        currentJsonPaths = jsonPathGroups.get(index);
        bitmapCache.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null if the asset cannot be opened or decoded; the IOException is swallowed and
     * BitmapFactory returns null for undecodable data.
     */
    public static Bitmap loadBitmap(Context context, String fileName) {

        AssetManager assetManager = context.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is;
            is = assetManager.open(fileName);

            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {

        }
        return bitmap;
    }

    /**
     * bitmapCache holds the same objects, and drawing a recycled Bitmap throws, so call this only
     * once the list is no longer shown.
     */
    public void recycleBitmaps() {
        for (int i = 0; i < loadedBitmaps.size(); i++) {
            if (loadedBitmaps.get(i) != null) {
                loadedBitmaps.get(i).recycle();
                loadedBitmaps.set(i, null);
            }
        }
        loadedBitmaps.clear();
    }
}
