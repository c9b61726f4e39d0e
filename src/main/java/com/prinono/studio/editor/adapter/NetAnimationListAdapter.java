/*
 * Shows a list of lettered animation thumbnails, A to Z, and reports which animation file the user
 * picked. The constructor builds 26 asset paths. On a position's first bind, onBindViewHolder
 * decodes its thumbnail from assets, caches it in bitmapCache and also appends it to bitmaps and
 * stickerInfos. A click maps the row position to a JSON file under
 * NetAnimationPagerFragment.unzipDir and hands it, with the thumbnail, to the registered listener;
 * it then marks the row selected and rebinds all rows. The row count comes from setItemNames, and
 * recycleBitmaps frees the decoded thumbnails when the owner is done with them.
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
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.bean.StickerInfo;
import com.prinono.studio.editor.fragment.NetAnimationPagerFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetAnimationListAdapter extends RecyclerView.Adapter<AnimationListAdapter.AnimationListHolder> {

    /**
     * Asset path per position, index 0 for A.png through index 25 for Z.png. onBindViewHolder
     * indexes this array directly, so a bound position must stay below 26.
     */
    protected String[] thumbPaths = new String[26];
    /**
     * Only its size is read, as the row count; the names themselves are never shown.
     */
    private List<String> itemNames = new ArrayList<>();
    private String logTag = getClass().getName();
    private Context context;
    private OnNetAnimationListItemClickListener itemClickListener;
    /**
     * Position of the highlighted row, or -1 while nothing has been clicked.
     */
    private int selectedPosition = -1;
    private int pageType;
    /**
     * Every thumbnail decoded by onBindViewHolder, kept so that recycleBitmaps can free them all.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Filled in the order rows are first bound, not by position, so an index here need not match a
     * row position.
     */
    private List<StickerInfo> stickerInfos = new ArrayList<>();

    HashMap<Integer, AnimationDrawable> drawables = new HashMap<>();
    /**
     * Maps a position to its decoded thumbnail. A non-null hit skips the asset decode. A null from
     * loadBitmap is stored, but it is decoded again on the next bind.
     */
    HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();


    /**
     * Replaces the list reference without notifying, so the caller must refresh for the new row
     * count to appear.
     */
    public void setItemNames(List<String> itemNames) {
        this.itemNames = itemNames;
    }
    public NetAnimationListAdapter( Context context) {
        this.context = context;
        // thumbnails A.png .. Z.png in the assets folder
        for(int i=0;i<26;i++){
            // Adds i to the character 'A', so i = 2 gives lottie_animation_thumbs/mobilo/C.png.
            thumbPaths[i] = "lottie_animation_thumbs" + File.separator + "mobilo" + File.separator + (char)('A'+i) + ".png";
        }
    }

    @Override
    public AnimationListAdapter.AnimationListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the shared sticker row layout; AnimationListHolder supplies the image and
        // selectIndicator views used when binding.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_sticker_list_item, parent, false);
        AnimationListAdapter.AnimationListHolder viewHolder = new AnimationListAdapter.AnimationListHolder(root);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AnimationListAdapter.AnimationListHolder holder
                    , final int i) {
        // First bind of this position, or its cached bitmap is null: decode the thumbnail and
        // record it in stickerInfos, bitmaps and bitmapCache.
        if(bitmapCache.get(i) == null){
            Bitmap bitmap = loadBitmap(context, thumbPaths[i]);
            StickerInfo stickerInfo = new StickerInfo();
            // Wraps the thumbnail in a single-frame StickerInfo; a null bitmap from loadBitmap is
            // added as it is.
            stickerInfo.getBitmaps().add(bitmap);
            stickerInfo.setFrameCount(1);
            stickerInfos.add(stickerInfo);
            bitmaps.add(bitmap);
            bitmapCache.put(i, bitmap);
        }

        holder.image.setImageBitmap(bitmapCache.get(i));
        // The lambda captures i from this bind, so a click reports the position the row had when
        // it was last bound.
        holder.image.setOnClickListener((v) -> {
            if (itemClickListener != null) {
                try{
                    // Picks the JSON file with the same letter as the thumbnail, so i = 3 opens
                    // unzipDir/mobilo/D.json. A position outside 0..25 matches no case and sends
                    // nothing. The second argument is the isLottie flag, always true here.
                    switch (i){
                        case 0: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"A.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 1: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"B.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 2: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"C.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 3: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"D.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 4: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"E.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 5: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"F.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 6: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"G.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 7: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"H.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 8: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"I.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 9: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"J.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 10: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"K.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 11: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"L.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 12: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"M.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 13: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"N.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 14: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"O.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 15: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"P.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 16: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"Q.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 17: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"R.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 18: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"S.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 19: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"T.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 20: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"U.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 21: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"V.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 22: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"W.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 23: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"X.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 24: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"Y.json"
                                , true, bitmapCache.get(i));
                            break;
                        case 25: itemClickListener.onAnimationClick(NetAnimationPagerFragment.unzipDir + File.separator
                                + "mobilo" +File.separator +"Z.json"
                                , true, bitmapCache.get(i));
                            break;
                    }
                }catch (Exception e){
                        // Any exception raised inside the switch, including one thrown by the
                        // listener, ends here and only shows a short toast.
                        ToastCompat.makeText(context, "Loading stickers, please wait and try again.", Toast.LENGTH_SHORT).show();
                    }

                }

            // Runs even when no listener is set, so the highlight moves whether or not an
            // animation was sent.
            selectedPosition = i;
            // A full rebind hides the indicator on the previous row and shows it on the new one.
            notifyDataSetChanged();
        });


        // Both states are set on every bind because a recycled holder keeps the indicator
        // visibility of its previous row.
        if (selectedPosition == i) {
            holder.selectIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows itemNames, not thumbPaths, so the caller must keep it at 26 or fewer.
        return itemNames.size();
    }

    /** The pager page the list shows. */
    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setItemClickListener(OnNetAnimationListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnNetAnimationListItemClickListener {
        void onAnimationClick(String itemName, boolean isLottie, Bitmap bitmap);
    }

    /**
     * Rebinds every row, whatever index is passed.
     */
    public void refresh(int i) {
        notifyDataSetChanged();
    }

    /**
     * Decodes an asset file into a bitmap. It returns null when the asset cannot be opened,
     * because the IOException is swallowed; otherwise it returns whatever decodeStream produces.
     */
    public static Bitmap loadBitmap(Context context, String strFileName) {
        Bitmap bitmap = null;
        AssetManager am = context.getResources().getAssets();
        InputStream is;

        try {
            is = am.open(strFileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException ex) {
        }

        return bitmap;
    }

    /**
     * Recycles every tracked thumbnail and empties bitmaps. bitmapCache and stickerInfos keep
     * their references to the same, now recycled, objects.
     */
    public void recycleBitmaps() {
        Log.d(logTag, "recycle: mBitimapList.size()2 = " + bitmaps.size());
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap != null) {
                bitmap.recycle();
                bitmaps.set(i, null);
            }
        }
        bitmaps.clear();
    }
}
