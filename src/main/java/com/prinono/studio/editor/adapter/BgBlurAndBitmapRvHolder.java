/*
 * Binds one texture tile: it sizes the tile and its selection overlay so five fit across the
 * screen, loads the texture from the app assets with Glide, and installs a click handler. A click
 * either reports a blur request or decodes the full texture asset and passes it, with its path, to
 * the bitmap listener. Which of the two happens depends on the adapter position captured at bind
 * time. BackgroundComplexRvAdapter sets both listeners just before each bind.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.main.util.MobClickUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class BgBlurAndBitmapRvHolder extends TypeAbstractViewHolder {

    ImageView selectView;
    ImageView bitmapView;

    /**
     * Static, so one list is shared by every instance of this holder and outlives any single
     * holder.
     */
    private static List<Bitmap> cachedBitmaps = new ArrayList<>();

    /**
     * Static and shared by all instances; each click sets it, and it is otherwise only logged.
     */
    private static int currentPosition = -1;

    //监听
    private BackgroundComplexRvAdapter.OnBlurItemClickListener blurItemListener;
    private BackgroundComplexRvAdapter.OnBitmapItemClickListener bitmapItemListener;
    private Context context;

    public BgBlurAndBitmapRvHolder(Context context, View view) {
        super(context, view);
        this.context = context;
        bitmapView = (ImageView) view.findViewById(R.id.iv_bg_texture);
        selectView = (ImageView) view.findViewById(R.id.iv_bg_texture_select);
        Log.d("23", "BgBlurAndBitmapRvHolder: ");

    }

    public void bindItem(final Object item, final int position) {
        //调整纹理视图的宽高
        RelativeLayout.LayoutParams itemLp = new RelativeLayout.LayoutParams((int) ((float) (context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dp2px(60)) / 5f), (int) ((float) (context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dp2px(60)) / 5f));
        itemLp.setMargins(DisplayUtil.dp2px(6), DisplayUtil.dp2px(6), DisplayUtil.dp2px(6), DisplayUtil.dp2px(6));
        bitmapView.setLayoutParams(itemLp);
        // Sharing one LayoutParams keeps the overlay exactly on top of the tile.
        selectView.setLayoutParams(itemLp);

        try {
            final String path = (String) item;
            Glide.with(context).load("file:///android_asset/" + path).into(bitmapView);
        }
        catch (Exception e) {
        }

        // A new listener is set on every bind, so a recycled view captures the item and position
        // it currently shows.
        bitmapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("123", "onClick:3 position = " + position);
                //position 为 1 时触发模糊监听
                if (position == 1) {
                    if (null != blurItemListener) {
                        blurItemListener.onBlurItemClick(0);
                    }
                }
                else {
                    if (null != bitmapItemListener) {
                        MobClickUtil.onEvent(context, "edit_click_sticker_tab_para", (String) item);
                        // The asset is decoded again on every click, separately from the Glide
                        // image, and may be null if it cannot be opened.
                        Bitmap bmp = loadAssetBitmap(context, (String) item);
                        bitmapItemListener.onBitmapItemClick(bmp, (String) item);
                    }
                }
                currentPosition = position;
            }
        });

        Log.d("123", "bindViewHolder: currentPosition123 = " + currentPosition);

        Log.d("123", "bindViewHolder: currentPosition = " + currentPosition);
        Log.d("123", "bindViewHolder: position = " + position);

    }

    public void setOnBlurItemClickListener(BackgroundComplexRvAdapter.OnBlurItemClickListener blurItemListener) {
        this.blurItemListener = blurItemListener;
    }

    public void setOnBitmapItemClickListener(BackgroundComplexRvAdapter.OnBitmapItemClickListener bitmapItemListener) {
        this.bitmapItemListener = bitmapItemListener;
    }

    /**
     * Decodes with default options; if opening or reading the asset throws IOException, null is
     * returned.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        AssetManager am = context.getResources().getAssets();
        Bitmap image = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is, null, opts);
            Log.d("123", "getImageFromAssetsFile:image.getByteCount();" + image.getByteCount());
            is.close();
        }
        catch (IOException e) {
        }
        return image;
    }

    public void recycleCachedBitmaps() {
        // Recycles each non-null bitmap and nulls its slot, then empties the list, so a second
        // call finds nothing to do.
        for (int i = 0; i < cachedBitmaps.size(); i++) {
            if (null != cachedBitmaps.get(i)) {
                cachedBitmaps.get(i).recycle();
                cachedBitmaps.set(i, null);
            }
        }
        cachedBitmaps.clear();
    }

}
