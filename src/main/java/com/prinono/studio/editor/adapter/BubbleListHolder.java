/*
 * Binds one bubble sticker tile in ComplexRvAdapter's list. On the first bind of a position, it
 * decodes and scales the asset, adds a type 1 StickerInfo for the path to a list shared with the
 * adapter, and stores the thumbnail in a shared cache keyed by position. Later binds of that
 * position, by any holder, reuse the cached thumbnail. A click decodes the full asset again,
 * attaches it as the source bitmap of the matching StickerInfo, and passes that StickerInfo to the
 * click listener.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.bean.StickerInfo;
import com.prinono.studio.editor.util.BitmapUtils;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.main.util.MobClickUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class BubbleListHolder extends TypeAbstractViewHolder {

    ImageView stickerView;
    ImageView selectView;

    //监听
    private ComplexRvAdapter.OnBubbleTextItemClickListener bubbleClickListener;
    private Context context;
    /**
     * Thumbnails decoded by this holder instance only; recycleBitmaps frees these and no others.
     */
    private List<Bitmap> cachedBitmaps = new ArrayList<>();
    /**
     * Shared with every bubble holder and keyed by the position within the bubble group passed to
     * bindItem, so 0 is bubble1.png.
     */
    HashMap<Integer, Bitmap> bitmapCache;
    /**
     * The same list instance is used by all bubble holders, so an entry added by one holder is
     * found by another holder's click.
     */
    private List<StickerInfo> stickerInfos;


    public BubbleListHolder(Context context, HashMap<Integer, Bitmap> bitmapCache, List<StickerInfo> stickerInfos, View view) {
        super(context, view);
        this.context = context;
        this.bitmapCache = bitmapCache;
        this.stickerInfos = stickerInfos;
        stickerView = (ImageView) view.findViewById(R.id.iv_sticker);
        selectView = (ImageView) view.findViewById(R.id.iv_sticker_select);
    }

    public void bindItem(final Object item, final int position) {

        final String path = (String) item;
        Bitmap bm = null;

        Log.d("123", "bindViewHolder:  position1 = " + position);
        // Because the cache is shared and keyed by position, a position is decoded only once
        // however many holders bind it, and a StickerInfo is added only on this branch, giving one
        // entry per path.
        if (null == bitmapCache.get(position)) {
            Log.d("123", "bindViewHolder:  position2 = " + position);
            Log.d("123", "bindViewHolder:  singleBitmapStickerHashMap.size = " + bitmapCache.size());
            Log.d("123", "bindViewHolder:  stickerInfos.size = " + stickerInfos.size());
            // Scales the decoded asset using 50dp converted to pixels before caching it as the
            // tile image.
            bm = BitmapUtils.scaleBitmap(loadAssetBitmap(context, path), DisplayUtil.dp2px(50), true);
            StickerInfo stickerInfo = new StickerInfo();
            stickerInfo.getPaths().add(path);
            stickerInfo.getBitmaps().add(bm);
            stickerInfo.setType(1);
            // stickerInfos grows in first-bind order, so the click handler below looks the entry
            // up by its path.
            stickerInfos.add(stickerInfo);
            cachedBitmaps.add(bm);
            bitmapCache.put(position, bm);
        }
        // A cache hit on a recycled view shows the stored thumbnail without decoding anything.
        stickerView.setImageBitmap(bitmapCache.get(position));
        stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != bubbleClickListener) {
                    MobClickUtil.onEvent(context, "edit_click_sticker_tab_para", (String) item);
                    // The unscaled asset is decoded again on every click, separately from the
                    // cached thumbnail.
                    Bitmap bmp = loadAssetBitmap(context, (String) item);
                    List<Bitmap> sources = new ArrayList<>();
                    sources.add(bmp);
                    StickerInfo info = findStickerInfo(path);
                    // Each click replaces the source list on the shared StickerInfo, so the
                    // listener sees the bitmap from the latest click.
                    info.setSourceBitmaps(sources);
                    bubbleClickListener.onBubbleTextItemClick(info);
                }
            }
        });

    }

    /**
     * Linear search that returns the first entry whose paths contain path, or null if none does.
     */
    private StickerInfo findStickerInfo(String path) {
        for (StickerInfo info : stickerInfos) {
            if (info.getPaths().contains(path)) {
                return info;
            }
        }
        return null;
    }

    public void setOnBubbleTextItemClickListener(ComplexRvAdapter.OnBubbleTextItemClickListener bubbleClickListener) {
        this.bubbleClickListener = bubbleClickListener;
    }

    /**
     * Opens the asset by its path relative to the assets root and decodes it with default options;
     * an IOException leaves the result null.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        AssetManager am = context.getResources().getAssets();
        Bitmap image = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is, null, opts);
            Log.d("123", "getImageFromAssetsFile: image isMutable= " + image.isMutable());
            Log.d("123", "getImageFromAssetsFile: bitmap.width = " + image.getWidth());
            Log.d("123", "getImageFromAssetsFile: bitmap.height = " + image.getHeight());
            is.close();
        }
        catch (IOException e) {
        }
        return image;
    }

    public void recycleBitmaps() {
        // Recycles each non-null bitmap and nulls its slot, but keeps the list's size.
        for (int i = 0; i < cachedBitmaps.size(); i++) {
            if (null != cachedBitmaps.get(i)) {
                cachedBitmaps.get(i).recycle();
                cachedBitmaps.set(i, null);
            }
        }
    }
}
