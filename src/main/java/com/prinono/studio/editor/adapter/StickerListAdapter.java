/*
 * Backs a RecyclerView of sticker thumbnails drawn from app assets, showing one of five fixed path
 * groups at a time, chosen with setCurrentGroupIndex. Binding a position decodes its assets once
 * and shows them: either a single PNG or a directory of numbered frames played as a looping
 * AnimationDrawable. Each bind also records a StickerInfo and cached bitmaps under a key that
 * cacheKey makes unique across all groups. A click hands that StickerInfo to the registered
 * listener; for frame directories it first swaps in frames decoded at a larger editor size. Every
 * decoded bitmap is also kept in one list so recycleBitmaps can free them together.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.util.AssetsUtils;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.bean.StickerInfo;
import com.prinono.studio.editor.util.BitmapUtils;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.main.util.MobClickUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerListHolder> {
    /**
     * Receives the StickerInfo of the clicked item; flag is true for a frame-directory sticker and
     * false for a single-image one.
     */
    public interface OnStickerListItemClickListener {
        void onStickerItemClick(StickerInfo stickerInfo, boolean flag);
    }

    protected String[] dynamicStickerUrls = {
            "http://203.0.113.10/video_editor/dynamic_sticker/dyn2.zip"
    };

    /**
     * Single-image asset paths; this group and both emoji groups are bound as static bitmaps
     * because none of their paths contains "dyn".
     */
    protected String[] stickerAPaths = {"sticker" + File.separator + "A" + File.separator + "A01.png",
            "sticker" + File.separator + "A" + File.separator + "A02.png",
            "sticker" + File.separator + "A" + File.separator + "A03.png",
            "sticker" + File.separator + "A" + File.separator + "A04.png",
            "sticker" + File.separator + "A" + File.separator + "A05.png",
            "sticker" + File.separator + "A" + File.separator + "A06.png",
            "sticker" + File.separator + "A" + File.separator + "A07.png",
            "sticker" + File.separator + "A" + File.separator + "A08.png",
            "sticker" + File.separator + "A" + File.separator + "A09.png",
            "sticker" + File.separator + "A" + File.separator + "A10.png",
            "sticker" + File.separator + "A" + File.separator + "B01.png",
            "sticker" + File.separator + "A" + File.separator + "B02.png",
            "sticker" + File.separator + "A" + File.separator + "B03.png",
            "sticker" + File.separator + "A" + File.separator + "B04.png",
            "sticker" + File.separator + "A" + File.separator + "B05.png",
            "sticker" + File.separator + "A" + File.separator + "C01.png",
            "sticker" + File.separator + "A" + File.separator + "C02.png",
            "sticker" + File.separator + "A" + File.separator + "C03.png",
            "sticker" + File.separator + "A" + File.separator + "C04.png",
            "sticker" + File.separator + "A" + File.separator + "C05.png",
            "sticker" + File.separator + "A" + File.separator + "C06.png",
            "sticker" + File.separator + "A" + File.separator + "C07.png",
            "sticker" + File.separator + "A" + File.separator + "C08.png"};

    protected String[] emojiPaths = {"sticker" + File.separator + "emojis" + File.separator + "1.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "2.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "3.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "4.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "5.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "6.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "7.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "8.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "9.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "10.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "11.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "12.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "13.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "14.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "15.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "16.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "17.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "18.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "19.png.png",
            "sticker" + File.separator + "emojis" + File.separator + "20.png.png"};

    protected String[] emoji2Paths = {"sticker" + File.separator + "emojis2" + File.separator + "1.png",
            "sticker" + File.separator + "emojis2" + File.separator + "2.png",
            "sticker" + File.separator + "emojis2" + File.separator + "3.png",
            "sticker" + File.separator + "emojis2" + File.separator + "4.png",
            "sticker" + File.separator + "emojis2" + File.separator + "5.png",
            "sticker" + File.separator + "emojis2" + File.separator + "6.png",
            "sticker" + File.separator + "emojis2" + File.separator + "7.png",
            "sticker" + File.separator + "emojis2" + File.separator + "8.png",
            "sticker" + File.separator + "emojis2" + File.separator + "9.png",
            "sticker" + File.separator + "emojis2" + File.separator + "10.png",
            "sticker" + File.separator + "emojis2" + File.separator + "11.png",
            "sticker" + File.separator + "emojis2" + File.separator + "12.png",
            "sticker" + File.separator + "emojis2" + File.separator + "13.png",
            "sticker" + File.separator + "emojis2" + File.separator + "14.png",
            "sticker" + File.separator + "emojis2" + File.separator + "15.png",
            "sticker" + File.separator + "emojis2" + File.separator + "16.png",
            "sticker" + File.separator + "emojis2" + File.separator + "17.png",
            "sticker" + File.separator + "emojis2" + File.separator + "18.png",
            "sticker" + File.separator + "emojis2" + File.separator + "19.png",
            "sticker" + File.separator + "emojis2" + File.separator + "20.png",
            "sticker" + File.separator + "emojis2" + File.separator + "21.png",
            "sticker" + File.separator + "emojis2" + File.separator + "22.png",
            "sticker" + File.separator + "emojis2" + File.separator + "23.png",
            "sticker" + File.separator + "emojis2" + File.separator + "24.png",
            "sticker" + File.separator + "emojis2" + File.separator + "25.png",
            "sticker" + File.separator + "emojis2" + File.separator + "26.png",
            "sticker" + File.separator + "emojis2" + File.separator + "27.png",
            "sticker" + File.separator + "emojis2" + File.separator + "28.png",
            "sticker" + File.separator + "emojis2" + File.separator + "29.png",
            "sticker" + File.separator + "emojis2" + File.separator + "30.png",
            "sticker" + File.separator + "emojis2" + File.separator + "31.png",
            "sticker" + File.separator + "emojis2" + File.separator + "32.png",
            "sticker" + File.separator + "emojis2" + File.separator + "33.png",
            "sticker" + File.separator + "emojis2" + File.separator + "34.png",
            "sticker" + File.separator + "emojis2" + File.separator + "35.png",
            "sticker" + File.separator + "emojis2" + File.separator + "36.png",
            "sticker" + File.separator + "emojis2" + File.separator + "37.png",
            "sticker" + File.separator + "emojis2" + File.separator + "38.png",
            "sticker" + File.separator + "emojis2" + File.separator + "39.png",
            "sticker" + File.separator + "emojis2" + File.separator + "40.png",
            "sticker" + File.separator + "emojis2" + File.separator + "41.png",
            "sticker" + File.separator + "emojis2" + File.separator + "42.png",
            "sticker" + File.separator + "emojis2" + File.separator + "43.png",
            "sticker" + File.separator + "emojis2" + File.separator + "44.png",
            "sticker" + File.separator + "emojis2" + File.separator + "45.png",
            "sticker" + File.separator + "emojis2" + File.separator + "46.png",
            "sticker" + File.separator + "emojis2" + File.separator + "47.png",
            "sticker" + File.separator + "emojis2" + File.separator + "48.png",
            "sticker" + File.separator + "emojis2" + File.separator + "49.png",
            "sticker" + File.separator + "emojis2" + File.separator + "50.png"
    };

    /**
     * Each entry is an asset directory, not a file: its frames must be named 1.png, 2.png and so
     * on up to the number of entries the directory lists, because the frame names are built from
     * that count.
     */
    protected String[] dyn1Paths = {
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_13",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_15",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_23",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_24",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_31",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_38",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_39",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_69",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_29",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_53",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_59",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_60",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_66",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_79",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_82",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_83",

            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_50",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_51",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_52",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_54",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_55",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_56",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_57",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniemoji01_58",

            "dynamicsticker" + File.separator + "dyn1" + File.separator + "lineanimationtrail_08",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "lineanimationtrail_10",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "lineanimationtrail_11",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "lineanimationtrail_12",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "lineanimationtrail_16",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "lineanimationtrail_17",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "lineanimationtrail_18",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "lineanimationtrail_19",

            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniloveyou_02",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniloveyou_05",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniloveyou_06",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniloveyou_08",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniloveyou_11",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniloveyou_12",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniloveyou_15",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "aniloveyou_16",

            "dynamicsticker" + File.separator + "dyn1" + File.separator + "midnightglow_03",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "midnightglow_04",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "midnightglow_07",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "midnightglow_08",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "midnightglow_09",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "midnightglow_11",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "midnightglow_12",
            "dynamicsticker" + File.separator + "dyn1" + File.separator + "midnightglow_14"

    };

    /**
     * Same directory layout as dyn1Paths; the trailing comma after the last entry adds no element,
     * so this group holds six stickers.
     */
    protected String[] dyn4Paths = {
            "dynamicsticker" + File.separator + "dyn4" + File.separator + "boyright01_24",
            "dynamicsticker" + File.separator + "dyn4" + File.separator + "down01_24",
            "dynamicsticker" + File.separator + "dyn4" + File.separator + "right01_24",
            "dynamicsticker" + File.separator + "dyn4" + File.separator + "slantingup01_24",
            "dynamicsticker" + File.separator + "dyn4" + File.separator + "topright01_24",
            "dynamicsticker" + File.separator + "dyn4" + File.separator + "up01_24",
    };
    /**
     * Filled in the constructor; its order fixes both the index passed to setCurrentGroupIndex and
     * the key offsets computed in cacheKey.
     */
    private List<String[]> groups = new ArrayList<>();

    /**
     * Always one of the arrays held in groups, since cacheKey finds the current group by reference
     * identity; it starts on group 0.
     */
    private String[] currentPaths = emojiPaths;

    private Context context;

    private String tag = getClass().getName();

    private OnStickerListItemClickListener clickListener;
    /**
     * Position whose selection marker is shown, -1 for none; it is not reset when the group
     * changes, so the same position stays marked in the next group.
     */
    private int selectedIndex = -1;
    private int lastIndex = 0;

    /**
     * Collects every bitmap this adapter decodes, including null when a static decode fails; only
     * recycleBitmaps reads it.
     */
    private List<Bitmap> bitmapCache = new ArrayList<>();
    /**
     * An entry is stored at the cacheKey of each position the first time it is bound. Entries
     * are never cleared in this class.
     */
    private List<StickerInfo> stickerInfos = new ArrayList<>();
    /**
     * Both caches are keyed by cacheKey, unique per group and position, and are never cleared here.
     */
    HashMap<Integer, AnimationDrawable> animationCache = new HashMap<>();
    HashMap<Integer, Bitmap> staticBitmapCache = new HashMap<>();
    /**
     * Frames decoded at 75dp on a sticker's first click, keyed by cacheKey and reused on later
     * clicks; nothing in this class clears it.
     */
    private HashMap<Integer, List<Bitmap>> editorFrameCache = new HashMap<>();

    /**
     * The add order gives group indices 0 to 4: emojiPaths, emoji2Paths, stickerAPaths, dyn1Paths,
     * dyn4Paths; reordering these calls shifts every cache key.
     */
    public StickerListAdapter(Context context) {
        this.context = context;
        groups.add(emojiPaths);
        groups.add(emoji2Paths);
        groups.add(stickerAPaths);
        groups.add(dyn1Paths);
        groups.add(dyn4Paths);
    }

    @Override
    public StickerListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(StickerListHolder viewHolder, final int i) {
        bindHolder(viewHolder, i);

    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself; the
     * view type argument is not used.
     */
    public StickerListHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(2131361978, viewGroup, false);
        StickerListHolder sh = new StickerListHolder(view);
        return sh;
    }

    /**
     * On the first bind of a position in the current group, loads and caches its thumbnail; on
     * every bind it shows the thumbnail, installs the click handler and sets the selection marker.
     */
    public void bindHolder(final StickerListHolder stickerListHolder, final int i) {
        // The key is i plus the lengths of all groups before the current one, so position 3 of
        // stickerAPaths maps to 20 + 50 + 3 = 73.
        int key = cacheKey(i);
        if (currentPaths[i].contains("dyn")) {
            // Stays empty if listing fails, which yields an animation with no frames; that empty
            // animation is still cached, so later binds do not retry.
            String[] files = new String[0];
            AssetManager assetManager = context.getResources().getAssets();
            try {
                files = assetManager.list(currentPaths[i]);
            } catch (
                    Exception e)
            {

            }

            AnimationDrawable animationDrawable = animationCache.get(key);
            // Only the first bind of a key decodes frames; later binds reuse the cached drawable
            // and the StickerInfo already stored.
            if (animationDrawable == null) {
                animationDrawable = new AnimationDrawable();
                animationCache.put(key, animationDrawable);
                // Integer division gives 66 ms per frame, about 15 frames per second.
                int frameDuration = 1000 / 15;
                StickerInfo stickerInfo = new StickerInfo();
                for (int k = 0; k < files.length; k++)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Frame k is read from file k+1, so a directory that lists 8 entries loads
                    // 1.png through 8.png.
                    Bitmap b = AssetsUtils.loadBitmap(context, currentPaths[i] + File.separator + (k+1) + ".png", options);
                    int w = DisplayUtil.dip2px(35);
                    // Thumbnails are scaled against 35dp in pixels; these same bitmaps sit in the
                    // StickerInfo until a click replaces them with the 75dp set.
                    b = BitmapUtils.scaleBitmap(b, w, true);

                    BitmapDrawable frame = new BitmapDrawable(b);
                    animationDrawable.addFrame(frame, frameDuration);

                    stickerInfo.getPaths().add(currentPaths[i] + File.separator + (k+1) + ".png");
                    stickerInfo.getBitmaps().add(b);

                    stickerInfo.setFrameCount(files.length);

                    // Each frame is also tracked for recycleBitmaps.
                    bitmapCache.add(b);
                }
                // Stored even when no frames loaded, so a later click finds a StickerInfo with
                // empty lists.
                putStickerInfo(key, stickerInfo);
            }
            stickerListHolder.stickerImage.setImageDrawable(animationDrawable);
            // A drawable taken from the cache may still be running from an earlier bind, so it is
            // started only when stopped.
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            // Keeps the animation looping instead of stopping on its last frame.
            animationDrawable.setOneShot(false);
        } else {
            // A null entry, including one left by a failed decode, makes every bind reload the
            // asset.
            Bitmap staticB = staticBitmapCache.get(key);
            if (staticB == null) {
                // Null if the asset cannot be opened; that null is still recorded in the
                // StickerInfo and both bitmap caches.
                Bitmap bitmap = loadAssetBitmap(context, currentPaths[i]);
                StickerInfo stickerInfo = new StickerInfo();
                stickerInfo.getPaths().add(currentPaths[i]);
                stickerInfo.getBitmaps().add(bitmap);
                stickerInfo.setFrameCount(1);
                putStickerInfo(key, stickerInfo);
                Log.d(tag, "onBindViewHolder: stickerInfos = " + stickerInfos.size());
                bitmapCache.add(bitmap);
                staticBitmapCache.put(key, bitmap);
            }
            // Read back from the map so the first bind and later binds show the bitmap the same
            // way.
            stickerListHolder.stickerImage.setImageBitmap(staticBitmapCache.get(key));
        }

        // A new listener is set on every bind; it captures i from bind time but resolves the group
        // through currentPaths when the click happens.
        stickerListHolder.stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marker is not redrawn here; it shows the new selection only when holders are
                // next bound.
                selectedIndex = i;
                int infoKey = cacheKey(i);
                // Used only for frame stickers, and replaced by the cached list on every click
                // after the first.
                List<Bitmap> stickerBitmapList = new ArrayList<>();
                // With no listener set, a click only updates selectedIndex.
                if (clickListener != null) {

                    // The analytics event carries the asset path of the clicked sticker.
                    MobClickUtil.onEvent(context, "edit_click_sticker_tab_para", currentPaths[i]);

                    // This test looks for "dynamicsticker" while binding looks for "dyn"; every
                    // frame-directory path in the groups contains both.
                    if (currentPaths[i].contains("dynamicsticker")) {
                        // Listed again on each click; as in binding, a failed listing leaves zero
                        // frames.
                        String[] files = new String[0];
                        AssetManager assetManager = context.getResources().getAssets();
                        try {
                            files = assetManager.list(currentPaths[i]);
                        } catch (
                                Exception e)
                        {

                        }

                        try {
                            // Frames are decoded at editor size on the first click and reused
                            // after that; each new bitmap is also added to bitmapCache.
                            List<Bitmap> editorFrames = editorFrameCache.get(infoKey);
                            // The null check in the loop condition skips decoding entirely once
                            // editorFrames is cached.
                            for (int k = 0; editorFrames == null && k < files.length; k++)
                            {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                Bitmap b = AssetsUtils.loadBitmap(context, currentPaths[i] + File.separator + (k+1) + ".png", options);
                                int w = DisplayUtil.dip2px(75);
                                b = BitmapUtils.scaleBitmap(b, w, true);
                                stickerBitmapList.add(b);

                                bitmapCache.add(b);
                            }
                            if (editorFrames != null) {
                                stickerBitmapList = editorFrames;
                            } else {
                                // Stores the list just decoded, even an empty one from a failed
                                // listing, so later clicks reuse it.
                                editorFrameCache.put(infoKey, stickerBitmapList);
                            }

                            // Replaces the 35dp thumbnails in the shared StickerInfo with
                            // editor-size frames; if no entry exists at infoKey, get throws and
                            // the toast is shown, but the decoded frames stay cached for the next
                            // click.
                            stickerInfos.get(infoKey).setBitmaps(stickerBitmapList);

                            clickListener.onStickerItemClick(stickerInfos.get(infoKey), true);
                        }
                        catch (Exception e)
                        {
                            ToastCompat.makeText(context, "Loading stickers, please wait and try again.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        try {
                            // Fails while the sticker info for this position is not loaded yet
                            stickerInfos.get(infoKey).getBitmaps();
                            // The listener receives the StickerInfo holding the one bitmap decoded
                            // at full asset size during binding.
                            clickListener.onStickerItemClick(stickerInfos.get(infoKey), false);
                        }
                        catch (Exception e)
                        {
                            ToastCompat.makeText(context, "Loading stickers, please wait and try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // Set on every bind because holders are reused; without the else branch a reused holder
        // would keep an old marker.
        if (selectedIndex == i) {
            stickerListHolder.selectedMarker.setVisibility(View.VISIBLE);
        } else {
            stickerListHolder.selectedMarker.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the current group, so it changes with setCurrentGroupIndex.
        return currentPaths.length;
    }

    public void setItemClickListener(OnStickerListItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * i must be 0 to 4, matching the constructor's add order, or groups.get throws; the full
     * rebind then resolves keys for the new group.
     */
    public void setCurrentGroupIndex(int i) {
        Log.d(tag, "setCurrentStickerGroupIndex: index = " + i);
        currentPaths = groups.get(i);
        notifyDataSetChanged();
    }

    /**
     * Walks groups in order, adding each earlier group's length until it reaches currentPaths by
     * reference; the group offsets are 0, 20, 70, 93 and 141, so keys for all 147 stickers never
     * collide.
     */
    private int cacheKey(int i) {
        int key = i;
        for (String[] g : groups) {
            if (g == currentPaths) {
                break;
            }
            key += g.length;
        }
        return key;
    }

    /**
     * Pads the list with nulls up to key so set does not throw; for example, key 73 on an empty
     * list adds 74 nulls and then fills index 73. An existing entry at key is overwritten.
     */
    private void putStickerInfo(int key, StickerInfo stickerInfo) {
        while (stickerInfos.size() <= key) {
            stickerInfos.add(null);
        }
        stickerInfos.set(key, stickerInfo);
    }

    /**
     * Decodes the whole asset with no scaling; an IOException from open or decode yields null, and
     * decodeStream itself returns null for data it cannot decode.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        InputStream is = null;
        AssetManager assetManager = context.getResources().getAssets();
        Bitmap b = null;
        try {
            is = assetManager.open(path);
            b = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
        }
        return b;
    }

    /**
     * Recycles every non-null bitmap this adapter decoded, then empties the list. The caches,
     * StickerInfos and AnimationDrawables still refer to the same bitmaps afterwards, so after
     * this call the adapter must not bind items or hand out stickers.
     */
    public void recycleBitmaps() {
        for (int i = 0; i < bitmapCache.size(); i++) {
            if (bitmapCache.get(i) != null) {
                bitmapCache.get(i).recycle();
                bitmapCache.set(i, null);
            }
        }
        bitmapCache.clear();
    }

    /**
     * Looks up the thumbnail view and the selection marker once for each inflated item.
     */
    static class StickerListHolder extends RecyclerView.ViewHolder {

        ImageView stickerImage;
        ImageView selectedMarker;
        public StickerListHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.iv_sticker);
            selectedMarker = (ImageView) itemView.findViewById(R.id.iv_sticker_select);

        }
    }
}
