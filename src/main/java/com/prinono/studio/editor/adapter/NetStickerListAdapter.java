/*
 * Lists stickers from a set of paths, showing an animated preview for paths that contain "dyn" and
 * a single image for all others, and reports the chosen sticker to a listener. onBindViewHolder
 * builds one looping AnimationDrawable per dynamic position or decodes a static image. Either way
 * it stores a StickerInfo at the index equal to the position, through putStickerInfo. On a click,
 * a dynamic sticker's frames are decoded again at a larger size and replace that StickerInfo's
 * bitmaps before the listener receives it; a static sticker is passed as already decoded. Each
 * decoded bitmap is also appended to bitmaps, which recycleBitmaps frees.
 */
package com.prinono.studio.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.base.common.toast.ToastCompat;
import com.base.common.utils.PackageCheckUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.bean.StickerInfo;
import com.prinono.studio.editor.util.BitmapUtils;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.main.util.MobClickUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetStickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerListHolder> {
    public static final String downloadUrls[] = {
            "http://203.0.113.10/video_editor/dynamic_sticker/dyn2.zip",
            "http://203.0.113.10/video_editor/dynamic_sticker/dyn3.zip",
            "http://203.0.113.10/video_editor/dynamic_sticker/static3.zip",
            "http://203.0.113.10/video_editor/dynamic_sticker/static4.zip"
    };
    private List<String[]> frameSets = new ArrayList<>();
    private String[] extraPaths = {};

    /**
     * Replaces the path list without notifying, so the caller must refresh the view afterwards.
     */
    public void setItemPaths(List<String> itemPaths) {
        this.itemPaths = itemPaths;
    }

    private List<String> itemPaths = new ArrayList<>();
    private String logTag = getClass().getName();
    private Context context;
    private OnStickerListItemClickListener itemClickListener;
    /**
     * Stays -1 until the first click.
     */
    private int selectedPosition = -1;
    private int pageIndex = 0;

    /**
     * Every bitmap decoded for previews or clicks, kept so that recycleBitmaps can free them.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Indexed by row position. putStickerInfo pads the list with null, so a position may have no
     * entry yet.
     */
    private List<StickerInfo> stickerInfos = new ArrayList<>();

    /**
     * One preview animation per dynamic position, built on the first bind and reused on later
     * binds.
     */
    HashMap<Integer, AnimationDrawable> drawables = new HashMap<>();

    public NetStickerListAdapter( Context context) {
        this.context = context;
    }

    @Override
    public StickerListAdapter.StickerListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_sticker_list_item2, parent, false);
        StickerListAdapter.StickerListHolder viewHolder = new StickerListAdapter.StickerListHolder(root);
        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(StickerListAdapter.StickerListHolder holder
                    , int i) {
        Log.d(logTag, "onBindViewHolder: i = " + i);
        // A path counts as dynamic when it contains "dyn" anywhere in it, not only in its last
        // segment.
        if (itemPaths.get(i).contains("dyn")) {//dynamic
            List<String> imgFileList = new ArrayList<>();
            List<File> imageFiles = FileUtils.listFilesInDir(itemPaths.get(i));
            AnimationDrawable drawable = drawables.get(i);

            if (drawable == null) {
                drawable = new AnimationDrawable();
                drawables.put(i, drawable);
                StickerInfo stickerInfo = new StickerInfo();

                // frames are stored as numbered PNG files inside the sticker folder
                for (int j = 1; j < imageFiles.size() - 1; j++) {
                    Bitmap bitmap;
                    try{
                         bitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(itemPaths.get(i)
                                        + File.separator + j + ".png"),
                                DisplayUtil.dp2px(35),
                                true);

                        // Each frame is shown for 66 ms (6 * 11) in the preview animation.
                        drawable.addFrame(new BitmapDrawable(bitmap), 6 * 11);
                        stickerInfo.getPaths().add(itemPaths.get(i) + File.separator + j + ".png");
                        stickerInfo.getBitmaps().add(bitmap);
                        // Records the folder's total file count, not the number of frames decoded:
                        // 10 in the 8-frame example above.
                        stickerInfo.setFrameCount(imageFiles.size());
                        bitmaps.add(bitmap);
                    }catch (OutOfMemoryError e){
                        // On running out of memory the loop stops, and the StickerInfo stored
                        // below holds only the frames decoded so far, possibly none.
                        ToastCompat.makeText(context, "error: "+e, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                putStickerInfo(i, stickerInfo);
            }
            holder.stickerImage.setImageDrawable(drawable);
            // Starts the animation only when it is idle, so rebinding does not restart a running
            // preview; setOneShot(false) makes it loop.
            if (!drawable.isRunning())
                drawable.start();
            drawable.setOneShot(false);
        } else {//static
            // A static sticker is decoded once per position and kept in stickerInfos and bitmaps;
            // it is decoded again only if its path changed or its bitmap was recycled.
            StickerInfo stickerInfo = i < stickerInfos.size() ? stickerInfos.get(i) : null;
            boolean cached = stickerInfo != null && stickerInfo.getPaths().contains(itemPaths.get(i))
                    && !stickerInfo.getBitmaps().isEmpty();
            Bitmap bitmap = cached ? stickerInfo.getBitmaps().get(0) : null;
            // Decodes again when there is no matching entry for this path, or when recycleBitmaps
            // has recycled the cached bitmap.
            if (!cached || (bitmap != null && bitmap.isRecycled())) {
                bitmap = BitmapFactory.decodeFile(itemPaths.get(i));
                stickerInfo = new StickerInfo();
                stickerInfo.getPaths().add(itemPaths.get(i));
                stickerInfo.getBitmaps().add(bitmap);
                stickerInfo.setFrameCount(1);
                putStickerInfo(i, stickerInfo);
                // Each new decode appends another bitmap, so recycleBitmaps frees this one too.
                bitmaps.add(bitmap);
            }
            holder.stickerImage.setImageBitmap(bitmap);
        }

        holder.stickerImage.setOnClickListener((v) -> {
            // Set first, so the lookups below that go through selectedPosition use this row's
            // position.
            selectedPosition = i;
            // This local list shadows the field; this.bitmaps below refers to the field.
            List<Bitmap> bitmaps = new ArrayList<>();
            if (itemClickListener != null) {
                // Logs an analytics event with the sticker path before any decoding.
                MobClickUtil.onEvent(context, "edit_click_sticker_tab_para", itemPaths.get(i));
                if(itemPaths.get(i).contains("dyn")){//dyn
                    // Neither branch sends anything unless PackageCheckUtils.verify returns true
                    // for this app's package name.
                    if(PackageCheckUtils.verify(AppUtils.getAppPackageName()))
                    {    List<String> imgFileList = new ArrayList<>();
                        List<File> imageFiles = FileUtils.listFilesInDir(itemPaths.get(selectedPosition));
                        try{
                            // Uses the same frame range as the preview, but scales frames to 70 dp
                            // instead of 35 dp, so the listener gets larger frames than the list
                            // shows.
                            for (int j = 1; j < imageFiles.size() - 1; j++) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                Bitmap bitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(itemPaths.get(selectedPosition)
                                                + File.separator + j + ".png"),
                                        DisplayUtil.dp2px(70),
                                        true);
                                bitmaps.add(bitmap);
                                // Also adds the frame to the field, so that recycleBitmaps frees
                                // the frames decoded on click.
                                this.bitmaps.add(bitmap);
                            }
                            // Replaces the preview frames in this position's StickerInfo with the
                            // larger ones; the preview AnimationDrawable keeps its own 35 dp
                            // frames.
                            stickerInfos.get(selectedPosition).setBitmaps(bitmaps);
                                itemClickListener.onStickerClick(stickerInfos.get(selectedPosition), true);
                        }catch (Exception e){
                            // An exception, for example a missing StickerInfo, or an out-of-memory
                            // error ends in a toast and no callback.
                            ToastCompat.makeText(context, "Loading stickers, please wait or try again.", Toast.LENGTH_SHORT).show();
                        }catch (OutOfMemoryError e){
                            ToastCompat.makeText(context, "Loading stickers, please wait or try again.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }else{
                    try{
                        if(PackageCheckUtils.verify(AppUtils.getAppPackageName())) {
                            List<Bitmap> bitmapList = stickerInfos.get(selectedPosition).getBitmaps();
                            // A static sticker whose file failed to decode has a null first
                            // bitmap, so it gets an error toast instead of a callback.
                            if (bitmapList.size() > 0 && (bitmapList.get(0) != null)) {
                                itemClickListener.onStickerClick(stickerInfos.get(selectedPosition), false);
                            } else {
                                ToastCompat.makeText(context, "Sticker error, file not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (Exception e){
                        ToastCompat.makeText(context, "Loading stickers, please wait and try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Rebinds all rows to move selectedMarker, even when no listener is set.
            notifyDataSetChanged();
        });


        if (selectedPosition == i) {
            holder.selectedMarker.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMarker.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return itemPaths.size();
    }

    /** The pager page (5 to 8) the list shows. */
    public void setPageType(int pageType) {
        this.pageIndex = pageType;
    }

    public void setItemClickListener(OnStickerListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnStickerListItemClickListener {
        void onStickerClick(StickerInfo stickerInfo, boolean isDynamic);
    }

    public void refresh(int i) {
        notifyDataSetChanged();
    }

    /**
     * Grows the list with nulls until position is a valid index, then sets that index. For
     * position 3 on an empty list, it adds four nulls and replaces the fourth.
     */
    private void putStickerInfo(int position, StickerInfo stickerInfo) {
        while (stickerInfos.size() <= position) {
            stickerInfos.add(null);
        }
        stickerInfos.set(position, stickerInfo);
    }

    /**
     * Recycles and forgets every tracked bitmap. drawables and stickerInfos still reference these
     * bitmaps; static rows notice through isRecycled on their next bind.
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
