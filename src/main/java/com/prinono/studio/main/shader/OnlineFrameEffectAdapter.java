/*
 * Shows a grid of downloadable frame effects and manages each frame's download and selection.
 * onCreateViewHolder and bindItem build each cell. A per-frame SharedPreferences value
 * ("downloading", "downloaded" or null), checked against the frame's folder under frameDir,
 * decides which indicator shows and what a tap does. A tap on a missing frame opens a dialog from
 * showDownloadDialog, which starts an OkGo file request for frameUrls at that position. The
 * request's callbacks copy the file into place, mark it downloaded, select it and tell
 * OnEffectChangeListener. The item count and the locked items follow the static
 * NetWorkUtils.frameSize, and each path that closes or cancels a download resets the stored state
 * and calls notifyDataSetChanged.
 */
package com.prinono.studio.main.shader;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.utils.SecretUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.s9.camera.R;
import com.image.singleselector.utils.DensityUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.loading.RotateLoading;
import com.prinono.studio.main.shader.hardcode.DemoConstants;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.shader.hardcode.HardCodeHelper;
import com.prinono.studio.main.ui.CameraPreviewActivity;
import com.prinono.studio.main.ui.seekbar.NumberProgressBar;
import com.prinono.studio.main.util.NetWorkUtils;
import com.prinono.studio.main.util.ToastCompat;

import java.io.File;
import java.util.ArrayList;

public class OnlineFrameEffectAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Adapter position of the highlighted cell, or -1 for none. It is set by a tap on a downloaded
     * frame, by the success callback, by setSelectedPosition and by clearSelection; bindItem only
     * reads it to pick the background.
     */
    public int selectedPosition = -1;
    /**
     * Root folder for downloaded frames. Frame n counts as installed only while a subfolder named
     * frame_n exists here, and both bindItem and the click handlers check it again.
     */
    private File frameDir;
    private OnEffectChangeListener effectChangeListener;
    /**
     * Decides what the download callbacks do with the dialog: false dismisses it, true swaps
     * primeBanner for downloadLayout and leaves it open. showDownloadDialog sets it to false
     * before each request.
     */
    private boolean hasNativeAd = false;
    /**
     * The most recently shown download dialog. Each showDownloadDialog call overwrites it, and the
     * callbacks, the close buttons and cancelPendingDownloads all act on whatever it holds at that
     * moment.
     */
    private Dialog dialog;

    /**
     * Receives the item built for a chosen frame, made from the frame name, the type value 3, the
     * frame folder's path, the name again and "effect".
     */
    public static interface OnEffectChangeListener {
        public void onEffectSelected(HardCodeData.EffectOnLineItem item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns EffectHolder instances.
        EffectHolder effectHolderHolder = (EffectHolder) viewHolder;
        bindItem(effectHolderHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        EffectHolder effectHolder = inflateHolder(viewGroup, viewType);
        return effectHolder;
    }

    /**
     * Entries are matched to cells by adapter position, not by frame index. setFrameUrls replaces
     * the list, and so do the failure and slow-download paths in showDownloadDialog. Each entry
     * goes through SecretUtils.decrypt before it is used as the request URL.
     */
    private ArrayList<String> frameUrls = new ArrayList<>();

    public OnlineFrameEffectAdapter(Context context) {
        this.context = context;
        frameDir = new File(DemoConstants.getOnlineEffectDir());
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the default view type, so every cell uses the same layout.
        return super.getItemViewType(position);
    }

    /**
     * Looks up each child view once so bindItem can reuse the references on recycled holders.
     */
    public EffectHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.online_effect_item_layout, viewGroup, false);
        EffectHolder effectHolder = new EffectHolder(view);
        effectHolder.thumbImage = (ImageView) view.findViewById(R.id.effect_thumb_image);
        effectHolder.rootLayout = (FrameLayout) view.findViewById(R.id.effect_root);
        effectHolder.imgPanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        effectHolder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        effectHolder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        effectHolder.downloadProgress = (TextView) view.findViewById(R.id.download_progress);
        effectHolder.redPoint = view.findViewById(R.id.red_point);
        effectHolder.primeVideo = (ImageView) view.findViewById(R.id.prime_video);
        return effectHolder;
    }

    /**
     * Re-syncs the stored state with the disk, then sets the thumbnail, the highlight, the
     * indicators and the click handler. It runs on every rebind, so it must set each indicator's
     * visibility explicitly for a recycled holder.
     */
    public void bindItem(final EffectHolder holder, final int position) {
        // Falls back to CameraPreviewActivity.getInstance() when no context was supplied, because
        // every preference read below needs one.
        if (this.context == null)
            this.context = CameraPreviewActivity.getInstance();
        // Frames are numbered from 1. Position 0 maps to frame_1, which uses folder frame_1 and
        // thumbnail suffix "1.png".
        final int index = position + 1;
        final boolean forceRefresh = NetWorkUtils.forceRefresh;
        String frameName = "frame_" + index;

        // Any exception Glide throws here is swallowed, so the cell keeps whatever image it had
        // and the rest of the binding still runs.
        try {
            if (forceRefresh) {
                Glide.with(context)
                        .load(SecretUtils.decrypt("") + index + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile)
                        .thumbnail(0.2f)
                        .into(holder.thumbImage);
            } else {
                Glide.with(context)
                        .load(SecretUtils.decrypt("") + index + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile)
                        .thumbnail(0.2f)
                        .into(holder.thumbImage);
            }
        } catch (Exception ex) {
        }

        // The background is reset explicitly in the else branch, so a recycled holder does not
        // carry over a highlight from another position.
        if (position == selectedPosition) {
            holder.imgPanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imgPanel.setBackgroundResource(0);
        }

        holder.primeVideo.setVisibility(View.GONE);

        // The disk decides first: an existing folder forces the state to "downloaded" even if the
        // stored value said otherwise.
        final File effectTypeDir = new File(frameDir + File.separator + frameName);
        if (effectTypeDir.exists() && effectTypeDir.isDirectory()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(frameName, "downloaded").apply();
        } else if (!"downloading".equals(PreferenceManager.getDefaultSharedPreferences(context).getString(frameName, null))) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(frameName, null).apply();
        }
        String downloaded = PreferenceManager.getDefaultSharedPreferences(context).getString(frameName, null);

        // The state picks the indicators: "downloading" shows the spinning progress bar,
        // "downloaded" shows nothing, and null shows the download icon plus the red point.
        if (downloaded != null && downloaded.equals("downloading")) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.start();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else if (downloaded != null && downloaded.equals("downloaded")) {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.VISIBLE);
            // Red points only apply to frames after index 20. They stay until the first download
            // tap on that frame writes "clear" to frame_red_point_<index>.
            if (index > 20) {
                String isRedPoint = PreferenceManager.getDefaultSharedPreferences(context).getString("frame_red_point_" + index, "");
                if (isRedPoint.equals("clear")) {
                    holder.redPoint.setVisibility(View.GONE);
                } else {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            }
        }

        // With fewer than 20 frames the list still holds frameSize + 5 cells. Any cell past index
        // 15 is drawn with the fixed sticker placeholder and gets no click handler. Example:
        // frameSize 15 gives 20 cells, and indexes 16 to 20 are locked.
        if (NetWorkUtils.frameSize < 20) {
            if (index > 15) {
                try {
                    Glide.with(context)
                            .load("")
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(R.drawable.sticker_world_cup_9)
                            .error(R.drawable.sticker_world_cup_9)
                            .thumbnail(0.2f)
                            .into(holder.thumbImage);
                } catch (Exception ex) {
                }

                // These indicator resets override whatever the state branch above set, so a locked
                // cell never shows a spinner, icon or red point.
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
                holder.redPoint.setVisibility(View.GONE);
                // The listener is cleared because this holder may have been recycled from a
                // clickable position.
                holder.rootLayout.setOnClickListener(null);
            }

            // Only cells up to index 15 get a handler in this branch.
            if (index < 16) {
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state and folder are read again at tap time, since either may have
                        // changed since the cell was bound.
                        String downloaded = PreferenceManager.getDefaultSharedPreferences(context).getString("frame_" + index, null);
                        File effectTypeDir = new File(frameDir + File.separator + "frame_" + index);
                        // A "downloaded" frame is applied only if its folder still exists.
                        // Otherwise the selection is dropped and the state reset to null, so the
                        // next tap starts a new download.
                        if (downloaded != null && downloaded.equals("downloaded")) {
                            if (effectTypeDir.exists() && effectTypeDir.isDirectory()) {
                                selectedPosition = position;
                                HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("frame_" + index, 3, effectTypeDir.getPath(), "frame_" + index, "effect");
                                if (effectChangeListener != null) {
                                    effectChangeListener.onEffectSelected(item);
                                }
                                notifyDataSetChanged();
                            } else {
                                clearSelection();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
                            }
                        } else {
                            if (NetWorkUtils.isNetworkAvailable(context)) {
                                // Only a null state starts a download. A tap while the state is
                                // "downloading" does nothing, so a second request cannot start for
                                // the same frame.
                                if (downloaded == null) {
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    holder.progressBar.start();
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.redPoint.setVisibility(View.GONE);
                                    // The frame is marked "downloading" before the dialog opens,
                                    // so any rebind during the request keeps showing the spinner.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, "downloading").apply();
                                    showDownloadDialog(holder, position, index);
                                    // Paired with the "start_sleep_timer" broadcast sent when the
                                    // dialog is dismissed.
                                    context.sendBroadcast(new Intent("stop_sleep_timer"));
                                    if (index > 20) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_red_point_" + index, "clear").apply();
                                    }
                                }
                            } else {
                                try {
                                    ToastCompat.makeText(context,"No network", Toast.LENGTH_SHORT).show();
                                }catch (Exception ex){
                                }
                            }
                        }
                    }
                });
            }
        } else {
            // With 20 or more frames every cell is clickable, and the tap logic matches the index
            // < 16 handler above.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String downloaded = PreferenceManager.getDefaultSharedPreferences(context).getString("frame_" + index, null);
                    File effectTypeDir = new File(frameDir + File.separator + "frame_" + index);
                    if (downloaded != null && downloaded.equals("downloaded")) {
                        if (effectTypeDir.exists() && effectTypeDir.isDirectory()) {
                            selectedPosition = position;
                            HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("frame_" + index, 3, effectTypeDir.getPath(), "frame_" + index, "effect");
                            if (effectChangeListener != null) {
                                effectChangeListener.onEffectSelected(item);
                            }
                            notifyDataSetChanged();
                        } else {
                            clearSelection();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
                        }
                    } else {
                        if (NetWorkUtils.isNetworkAvailable(context)) {
                            if (downloaded == null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.redPoint.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, "downloading").apply();
                                showDownloadDialog(holder, position, index);
                                context.sendBroadcast(new Intent("stop_sleep_timer"));
                                if (index > 20) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_red_point_" + index, "clear").apply();
                                }
                            }
                        } else {
                            try {
                                ToastCompat.makeText(context,"No network", Toast.LENGTH_SHORT).show();
                            }catch (Exception ex){
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds and shows the progress dialog for one frame and, if frameUrls has an entry at this
     * position, starts its file request. position is used as the request tag, as the frameUrls
     * index and as selectedPosition; index names the frame and its files.
     */
    private void showDownloadDialog(final EffectHolder holder, final int position, final int index) {
        // Start time used to measure the download duration reported in the progress callback.
        final long start = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        View view = View.inflate(context, R.layout.dialog_download, null);
        ImageView closeAd = (ImageView) view.findViewById(R.id.close_ad);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        final FrameLayout close = (FrameLayout) view.findViewById(R.id.close);
        final TextView content = (TextView) view.findViewById(R.id.content);
        final NumberProgressBar numberBar = (NumberProgressBar) view.findViewById(R.id.number_bar);
        LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        FrameLayout frameAdLayout = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
        View divider = view.findViewById(R.id.divider);
        final FrameLayout primeBanner = (FrameLayout) view.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);
        builder.setView(view);

        dialog = builder.create();
        dialog.setCancelable(true); // 点击返回可以取消dialog的显示
        dialog.setCanceledOnTouchOutside(false); // 点击空白处无法取消dialog的显示

        // Read once here; the callbacks below read NetWorkUtils.forceRefresh again when they run.
        final boolean forceRefresh = NetWorkUtils.forceRefresh;

        try {
            if (forceRefresh) {
                Glide.with(context)
                        .load(SecretUtils.decrypt("") + index + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .centerCrop()
                        .thumbnail(0.5f)
                        .into(logo);
            } else {
                Glide.with(context)
                        .load(SecretUtils.decrypt("") + index + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .centerCrop()
                        .thumbnail(0.5f)
                        .into(logo);
            }
        } catch (Exception ex) {
        }

        // The request is made only if frameUrls has an entry for this position. The file is
        // written to a "camera" folder under the public Downloads directory as frame_<index>.zip,
        // and the request is tagged with position, the same value later passed to OkGo.a().a. With
        // an empty list the dialog opens with no request and stays until closed, and its close and
        // dismiss handlers then reset the state.
        if (frameUrls.size() > 0 && frameUrls.size() > position) {

            closeAd.setVisibility(View.GONE);
            frameAdLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            // Reset before the request, so the callbacks dismiss the dialog instead of keeping it
            // open.
            hasNativeAd = false;

            ((GetRequest) OkGo.a(SecretUtils.decrypt(frameUrls.get(position)))
                    .tag(position))
                    .execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "camera", "frame_" + index + ".zip") {
                        @Override
                        public void a(Response<File> response) {
                            // All the work here happens only when response.c() is true. The file
                            // is copied into place first, then the state becomes "downloaded", and
                            // only then is the downloaded copy deleted.
                            if (response.c()) {
                                if (!hasNativeAd) {
                                    dialog.dismiss();
                                } else {
                                    primeBanner.setVisibility(View.GONE);
                                    downloadLayout.setVisibility(View.VISIBLE);
                                }
                                holder.progressBar.setVisibility(View.GONE);
                                holder.progressBar.stop();
                                HardCodeHelper.copyLocalFile(context, response.d().getAbsolutePath(), "frame_" + index);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, "downloaded").apply();
                                File tmpFile = response.d();
                                if (tmpFile != null && tmpFile.exists()) {
                                    tmpFile.delete();
                                }
                                // Lets a later slow download record and switch URL lists again,
                                // because the progress callback checks this flag.
                                NetWorkUtils.networkChecked = false;
                                File effectTypeDir = new File(frameDir + File.separator + "frame_" + index);
                                // A finished download is selected straight away, and the listener
                                // gets the same kind of item a tap on an installed frame would
                                // build.
                                selectedPosition = position;
                                HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("frame_" + index, 3, effectTypeDir.getPath(), "frame_" + index, "effect");
                                if (effectChangeListener != null) {
                                    effectChangeListener.onEffectSelected(item);
                                }
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void b(Response<File> response) {
                            super.b(response);
                            primeBanner.setVisibility(View.GONE);
                            downloadLayout.setVisibility(View.VISIBLE);
                            if (!hasNativeAd) {
                                dialog.dismiss();
                            }
                            content.setText(context.getResources().getString(R.string.error));
                            OkGo.a().a(position);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.progressBar.stop();
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.redPoint.setVisibility(View.GONE);
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
                            File tmpFile = response.d();
                            if (tmpFile != null && tmpFile.exists()) {
                                tmpFile.delete();
                            }
                            if (NetWorkUtils.forceRefresh && frameUrls.get(position).contains("")) {
                                MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                            } else {
                                MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                            }
                            if (NetWorkUtils.forceRefresh) {
                                // Replaces the adapter's list with NetWorkUtils.frameCnUrls or
                                // frameUsUrls, picked by the current forceRefresh value, so later
                                // downloads use that list.
                                frameUrls = NetWorkUtils.frameCnUrls;
                            } else {
                                frameUrls = NetWorkUtils.frameUsUrls;
                            }
                            // Marks that a network problem was recorded. The progress callback
                            // uses this flag to decide whether to warn the user.
                            NetWorkUtils.networkChecked = true;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void a(Progress progress) {
                            super.a(progress);
                            float cur = progress.currentSize * 1.0f;
                            float total = progress.totalSize * 1.0f;
                            int finishProgress = Math.round((cur / total) * 1.0f * 100);
                            numberBar.setProgress(finishProgress);
                            // Runs once all bytes have arrived. The elapsed time is measured in
                            // whole seconds by integer division: 45 300 ms gives 45.
                            if (progress.currentSize == progress.totalSize) {
                                content.setText(context.getResources().getString(R.string.downloaded));
                                long duration = (System.currentTimeMillis() - start) / 1000;
                                // Durations up to 30 s are reported as they are; anything longer
                                // goes into one "31" bucket.
                                if (duration <= 30) {
                                    MobclickAgent.onEvent(context, "download_time_live_sticker_para", String.valueOf(duration));
                                } else {
                                    MobclickAgent.onEvent(context, "download_time_live_sticker_para", "31");
                                    // The busy-server toast appears only after an earlier problem
                                    // was recorded, and the slow download also switches the URL
                                    // lists as the failure path does.
                                    if (NetWorkUtils.networkChecked) {
                                        try {
                                            ToastCompat.makeText(context,"The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                        }catch (Exception ex){
                                        }
                                    }
                                    if (NetWorkUtils.forceRefresh && frameUrls.get(position).contains("")) {
                                        MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                                    } else {
                                        MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                                    }
                                    if (NetWorkUtils.forceRefresh) {
                                        frameUrls = NetWorkUtils.frameCnUrls;
                                    } else {
                                        frameUrls = NetWorkUtils.frameUsUrls;
                                    }
                                    NetWorkUtils.networkChecked = true;
                                }
                            }
                        }
                    });
        }


        // Closing the ad gives the same reset as a failed download, and also logs a separate
        // analytics event when hasNativeAd is true.
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
                notifyDataSetChanged();
                if (hasNativeAd) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                }
            }
        });

        // Same reset as closeAd, for the dialog's other close control.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
                notifyDataSetChanged();
                if (hasNativeAd) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                }
            }
        });

        // Only dismisses the dialog; the reset is left to the dismiss listener.
        View.OnClickListener primeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        primeBanner.setOnClickListener(primeClick);

        // Runs on every dismissal, whichever path closed the dialog. It puts the layout back,
        // passes this position to OkGo.a().a, resets the cell and clears the stored state.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("frame_" + index, null).apply();
                notifyDataSetChanged();
                // Pairs with the "stop_sleep_timer" broadcast sent when the download started.
                context.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });

        // Any exception from showing or resizing the window is swallowed.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The width is fixed at 326 dp converted to pixels, the height wraps the content and
            // the dialog is centered.
            params.width = Math.round(DensityUtil.dpToPx(context, 326));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        // Below 20 frames, five extra cells are added for the locked placeholders bindItem draws.
        // Example: frameSize 12 gives 17 cells, and frameSize 20 or more gives exactly frameSize.
        int size;
        if (NetWorkUtils.frameSize < 20) {
            size = NetWorkUtils.frameSize + 5;
        } else {
            size = NetWorkUtils.frameSize;
        }
        return size;
    }

    class EffectHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout rootLayout;
        public FrameLayout imgPanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeVideo;

        public EffectHolder(View itemView) {
            super(itemView);
        }
    }

    public void setEffectChangeListener(OnEffectChangeListener listener) {
        this.effectChangeListener = listener;
    }

    /**
     * Rebinds every cell, so no item keeps the selected background.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * The caller must pass an adapter position, since bindItem compares it with position, not with
     * the 1-based frame index.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Covers the same cell count as getItemCount. For each position it clears the state if it is
     * null or "downloading" and passes the position, the same value used as the request tag, to
     * OkGo.a().a. "downloaded" entries are left alone.
     */
    public void cancelPendingDownloads() {
        int size;
        if (NetWorkUtils.frameSize < 20) {
            size = NetWorkUtils.frameSize + 5;
        } else {
            size = NetWorkUtils.frameSize;
        }

        // Loop counter i is the adapter position, and i + 1 is the frame index used in the
        // preference key.
        for (int i = 0; i < size; i++) {
            String frameName = "frame_" + (i + 1);
            String downloaded = PreferenceManager.getDefaultSharedPreferences(context).getString(frameName, null);
            if (downloaded == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(frameName, null).apply();
                OkGo.a().a(i);
            } else if (downloaded != null && downloaded.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(frameName, null).apply();
                OkGo.a().a(i);
            }
        }
        // Closing the dialog here also runs its dismiss listener.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Rebinds everything so spinners are replaced by download icons.
        notifyDataSetChanged();
    }

    /**
     * Keeps only one of the two lists, chosen by the current forceRefresh value. The kept list is
     * stored as given and is indexed by adapter position.
     */
    public void setFrameUrls(ArrayList<String> cnFrameUrls, ArrayList<String> usFrameUrls) {
        final boolean forceRefresh = NetWorkUtils.forceRefresh;
        if (forceRefresh) {
            frameUrls = cnFrameUrls;
        } else {
            frameUrls = usFrameUrls;
        }
        notifyDataSetChanged();
    }
}
