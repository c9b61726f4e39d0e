/*
 * A RecyclerView adapter that shows a grid of downloadable glasses effects and keeps each row's
 * download state in default SharedPreferences under the key "glasses_" plus the 1-based index. The
 * stored value is "downloading", "downloaded" or null. Binding works out that state again from
 * whether the unpacked folder exists under glassesDir, then shows the spinner, download icon or
 * red dot to match. Tapping a downloaded row builds an EffectOnLineItem and passes it to the
 * registered listener. Tapping any other row stores "downloading", opens a progress dialog and
 * starts a file request tagged with the row position, so that cancelTag(position) in the dialog's
 * close and dismiss handlers and in refreshDownloadStates can stop it.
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

/**
 * Row count, URL lists and the thresholds of 20 and 16 all come from NetWorkUtils static fields,
 * so the same values must hold when rows are counted, bound and refreshed.
 */
public class OnlineGlassesEffectAdapter extends RecyclerView.Adapter  {

    /**
     * Adapter position of the highlighted row; -1 means none. Tapping a downloaded row or
     * finishing a download sets it, and clearSelection resets it.
     */
    public int selectedPosition = -1;

    /**
     * Inflates one item layout without attaching it, because RecyclerView attaches it itself. The
     * child views are cached on the holder so binding does no findViewById lookups.
     */
    public EffectHolder createEffectHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout,
                parent,
                false);
        EffectHolder holder = new EffectHolder(view);
        holder.thumbImage = (ImageView)view.findViewById(R.id.effect_thumb_image);
        holder.root = (FrameLayout)view.findViewById(R.id.effect_root);
        holder.imagePanel = (FrameLayout)view.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView)view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading)view.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView)view.findViewById(R.id.download_progress);
        // Kept as a plain View because binding only toggles its visibility.
        holder.redPoint = view.findViewById(R.id.red_point);
        holder.primeVideo = (ImageView)view.findViewById(R.id.prime_video);
        return holder;
    }

    /**
     * Only the most recent dialog from startDownload, so refreshDownloadStates can dismiss it from
     * outside.
     */
    private Dialog downloadDialog;

    /**
     * Sets the thumbnail, highlight, status icons and click handler for one row. Every visibility
     * is set on every bind because recycled holders keep whatever state the previous row left.
     */
    public void bindEffectItem(EffectHolder holder, int position) {
        // Falls back to the preview activity instance when the adapter's context is null.
        if (context == null) {
            context = CameraPreviewActivity.getInstance();
        }
        // Positions are 0-based but preference keys, folder names and thumbnail names are 1-based,
        // so position 0 maps to "glasses_1" and a name ending in 1.png.
        final int index = position + 1;
        // Both branches load the same address, built from the SecretUtils.decrypt result, the
        // index and ".png". Load errors are swallowed so a bad image cannot stop the bind.
        if (NetWorkUtils.forceRefresh) {
            try {
                    Glide.with(context)
                            .load(SecretUtils.decrypt( "") + index + ".png")
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(R.drawable.ic_smile)
                            .error(R.drawable.ic_smile)
                            .thumbnail(0.2f)
                            .into(holder.thumbImage);
            } catch (Exception e) {

            }
        } else {
            try {
                Glide.with(context).load(SecretUtils.decrypt("") + index + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile).thumbnail(0.2f).into(holder.thumbImage);
            } catch (Exception e) {
            }
        }
        // The highlight background is cleared on every other row, since a recycled holder may
        // still carry it.
        if (position == selectedPosition) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imagePanel.setBackgroundResource(0);
        }
        // The prime badge is hidden on every row.
        holder.primeVideo.setVisibility(View.GONE);

        // The unpacked effect folder is the source of truth. If it exists, "downloaded" is written
        // back even when a handler had reset the key to null. If it is missing, any value except
        // "downloading" is cleared, so a stale "downloaded" cannot survive a deleted folder.
        File file = new File(glassesDir +  File.separator  + "glasses_" + index);
        if (file.exists() && file.isDirectory()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, "downloaded").apply();
        } else if (!"downloading".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + index, null))) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index,  null).apply();
        }
        // Read again after the writes above, because the value may have just changed.
        String sharedStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + index, null);
        if (sharedStatus != null && sharedStatus.equals("downloading")) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.start();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else if (sharedStatus != null && sharedStatus.equals("downloaded")) {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else {
            // The not-downloaded state: spinner stopped and download icon shown.
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.VISIBLE);
            // Only rows past index 20 can show the red dot, and only until a tap on them stores
            // "clear" under the glasses_red_point_ key.
            if (index > 20) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_red_point_" + index, "")
                        .equals("clear")) {
                    holder.redPoint.setVisibility(View.GONE);
                } else {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            }
        }

        // With fewer than 20 reported effects the list has 5 extra rows (see getItemCount). For
        // example, glassesSize 15 gives 20 rows, and rows with index 16 to 20 get a fixed
        // placeholder image with no status icons.
        if (NetWorkUtils.glassesSize < 20) {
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

                } catch (Exception e) {
                }
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
                holder.redPoint.setVisibility(View.GONE);
                // The listener is removed so a recycled holder cannot keep a click handler from an
                // earlier tappable row.
                holder.root.setOnClickListener(null);
            }
            // Only indexes 1 to 15 get a click handler in this mode. The body matches the handler
            // used when glassesSize is 20 or more.
            if (index < 16) {
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status and folder are read at tap time rather than captured at bind,
                        // because a download may have finished or failed in between.
                        String sharedStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + index, null);
                        File file = new File(glassesDir + File.separator + "glasses_" + index);
                        if (sharedStatus != null && sharedStatus.equals("downloaded")) {
                            // A "downloaded" key whose folder has gone is cleared here and the
                            // highlight dropped, so the next tap starts a new download.
                            if (file.exists() && file.isDirectory()) {
                                selectedPosition = position;
                                HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("glasses_" + index, 3, file.getPath(), "glasses_" + index, "effect");
                                if (changeListener != null) {
                                    changeListener.onEffectSelected(item);
                                }
                                // Rebinds every row so the old highlight is cleared and the new
                                // one drawn.
                                notifyDataSetChanged();
                            } else {                           PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index,  null).apply();
                                clearSelection();
                            }
                        } else {
                            if (NetWorkUtils.isNetworkAvailable(context)) {

                                // A tap on a row already marked "downloading" does nothing. This
                                // blocks a second request for the same row.
                                if (sharedStatus == null) {
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    holder.progressBar.start();
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.redPoint.setVisibility(View.GONE);
                                    // Writing "downloading" before the request starts lets any
                                    // rebind during the download keep showing the spinner.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, "downloading").apply();
                                    startDownload(holder, position, index);
                                    // stop sleep timer
                                    context.sendBroadcast(new Intent("stop_sleep_timer"));
                                    if (index > 20) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_red_point_" + index, "clear").apply();
                                    }
                                }


                            } else {
                                // Toast failures are ignored so a tap with no network cannot
                                // crash.
                                try {
                                    ToastCompat.makeText(context,"No network", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                });
            }
        } else {
            // Used when NetWorkUtils.glassesSize is at least 20: every row is tappable, with the
            // same download-or-select logic as above.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sharedStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + index, null);
                    File file = new File(glassesDir + File.separator + "glasses_" + index);
                    if (sharedStatus != null && sharedStatus.equals("downloaded")) {
                        if (file.exists() && file.isDirectory()) {
                            selectedPosition = position;
                            HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("glasses_" + index, 3, file.getPath(), "glasses_" + index, "effect");
                            if (changeListener != null) {
                                changeListener.onEffectSelected(item);
                            }
                            notifyDataSetChanged();
                        } else {PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index,  null).apply();
                            clearSelection();
                        }
                    } else {
                        if (NetWorkUtils.isNetworkAvailable(context)) {

                            if (sharedStatus == null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.redPoint.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, "downloading").apply();
                                startDownload(holder, position, index);
                                // stop sleep timer
                                context.sendBroadcast(new Intent("stop_sleep_timer"));
                                if (index > 20) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_red_point_" + index, "clear").apply();
                                }
                            }


                        } else {
                            try {
                                ToastCompat.makeText(context,"No network", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reset to false before each request. The completion, failure and close handlers check it to
     * decide whether to dismiss the dialog or switch its panels back.
     */
    private boolean adShown = false;

    /**
     * Builds and shows the progress dialog for one row and, when effectUrls has an entry at this
     * position, downloads that row's zip into the cache "camera" folder as glasses_<index>.zip.
     * The request tag is the adapter position, which is the same tag cancelTag uses everywhere
     * else.
     */
    private void startDownload(EffectHolder holder, final int position, final int index) {
        // Start time for the download-duration analytics event sent when progress reaches the
        // total size.
        final long startTime = System.currentTimeMillis();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.DialogTheme);
        View dialogView = View.inflate(context, R.layout.dialog_download , null);
        final ImageView closeAd = (ImageView) dialogView.findViewById(R.id.close_ad);
        final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
        final FrameLayout closeLayout = (FrameLayout)dialogView.findViewById(R.id.close);
        final TextView contentText = (TextView)dialogView.findViewById(R.id.content);
        final NumberProgressBar numberBar = (NumberProgressBar)dialogView.findViewById(R.id.number_bar);
        final LinearLayout adLayout = (LinearLayout)dialogView.findViewById(R.id.ad_layout);
        final FrameLayout frameAdLayout = (FrameLayout)dialogView.findViewById(R.id.frame_ad_layout);
        final View divider = (View)dialogView.findViewById(R.id.divider);
        final FrameLayout primeBanner = (FrameLayout)dialogView.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = (RelativeLayout) dialogView.findViewById(R.id.download_layout);
        dialogBuilder.setView(dialogView);
        downloadDialog = dialogBuilder.create();
        // Back can dismiss the dialog but outside touches cannot. Either way the dismiss listener
        // cancels the download and resets the row.
        downloadDialog.setCancelable(true);
        downloadDialog.setCanceledOnTouchOutside(false);
        // The dialog logo uses the same address as the row thumbnail, with a larger thumbnail
        // fraction of 0.5.
        if (NetWorkUtils.forceRefresh) {
            try {

                   Glide.with(context)
                            .load(SecretUtils.decrypt( "") + index + ".png")
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .centerCrop()
                            .thumbnail(0.5f)
                            .into(logo);
            } catch (Exception e) {

            }
        } else {
            try {

                    Glide.with(context)
                            .load(SecretUtils.decrypt( "") + index + ".png")
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .centerCrop()
                            .thumbnail(0.5f)
                            .into(logo);
            } catch (Exception e) {

            }
        }
        // Without a URL at this position no request is made. The dialog still opens, and the row
        // stays "downloading" until the dialog is dismissed.
        if (effectUrls.size() > 0 && effectUrls.size() > position) {
            closeAd.setVisibility(View.GONE);
            frameAdLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
            adShown = false;
            // The stored URL string goes through SecretUtils.decrypt before being requested.
            GetRequest request = (GetRequest)OkGo.get(SecretUtils.decrypt(effectUrls.get(position))).tag(position);
   request.execute(new FileCallback(context.getCacheDir().getAbsolutePath() + File.separator + "camera",
           "glasses_" + index +".zip") {    //文件下载时，可以指定下载的文件目录和文件名
            // This override, given the file response, acts only when response.c() returns true. It
            // closes the dialog, copies the zip through HardCodeHelper.copyLocalFile into the
            // effect folder, marks the row "downloaded", deletes the zip and selects the new
            // effect.
            @Override
            public void a(final Response<File> response) {
                // 下载成功
                 if (response.c()) {
                     if (adShown == false) {
                         downloadDialog.dismiss();
                     } else {
                         primeBanner.setVisibility(View.GONE);
                         downloadLayout.setVisibility(View.VISIBLE);
                     }
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.stop();
                    // The copy comes before "downloaded" is written, so the key is never set while
                    // the folder is still missing.
                    HardCodeHelper.copyLocalFile(context, response.body().getAbsolutePath(), "glasses_" + index);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, "downloaded").apply();
                    File file = response.body();
                     if (file != null && file.exists()) {
                         file.delete();
                     }
                    // Clears the flag that the failure and slow-download paths set, so the next
                    // slow download does not show the busy toast.
                    NetWorkUtils.networkChecked = false;
                    File glassesFile = new File(glassesDir + File.separator + "glasses_" + index);
                    // The finished effect becomes the selection, and the listener gets an item
                    // pointing at the folder under glassesDir rather than at the deleted zip.
                    selectedPosition = position;
                    HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("glasses_" + index, 3, glassesFile.getPath(), "glasses_" + index, "effect");
                    if (changeListener != null) {
                        changeListener.onEffectSelected(item);
                    }
                     notifyDataSetChanged();
                 }
            }
            // This override shows the error text, cancels the tagged request, clears the row's
            // state, deletes any partial file, records an analytics event and switches effectUrls
            // to the NetWorkUtils list chosen by forceRefresh.
            @Override
            public void b(final Response<File> response) {
                super.b(response);
                // 下载失败
                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                if (adShown == false) {
                    downloadDialog.dismiss();
                }
                contentText.setText(context.getResources().getString(R.string.error));
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                // Clearing the key to null lets the next tap start a new download.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, null).apply();
                File file = response.body();
                if (file != null && file.exists()) {
                    file.delete();
                }
                if (NetWorkUtils.forceRefresh && effectUrls.get(position).contains("")) {
                    MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                } else {
                    MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                }
                // Later downloads use the list held in NetWorkUtils in place of the one passed to
                // setEffectUrls.
                if (NetWorkUtils.forceRefresh) {
                    effectUrls = NetWorkUtils.glassesCnUrls;
                } else {
                    effectUrls  = NetWorkUtils.glassesUsUrls;
                }
                NetWorkUtils.networkChecked = true;
                notifyDataSetChanged();
            }
            // Progress override: updates the dialog bar and, when the whole file has arrived,
            // reports how long it took.
            @Override
            public void a(Progress progress) {
                super.a(progress);
                // Converted to float before dividing so integer division does not round to 0. For
                // example, 512 of 2048 bytes gives 25.
                int percent = Math.round((progress.currentSize*1.0f / progress.totalSize*1.0f) * 100);
                numberBar.setProgress(percent);
                 if (progress.currentSize == progress.totalSize) {
                     contentText.setText(context.getResources().getString(R.string.downloaded));
                     long endTime = System.currentTimeMillis();
                     // Seconds since startDownload began. For example, 12,400 ms is reported as
                     // "12", and anything over 30 seconds is reported as "31".
                     long recordTime = (endTime - startTime) / 1000;
                     if (recordTime <= 30) {
                         MobclickAgent.onEvent(context, "download_time_live_sticker_para", String.valueOf(recordTime));
                     } else {
                         MobclickAgent.onEvent(context, "download_time_live_sticker_para", "31");
                         // The busy toast shows only if an earlier failure or slow download
                         // already set networkChecked.
                         if (NetWorkUtils.networkChecked) {
                             try {
                                ToastCompat.makeText(context, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                             } catch (Exception ee) {

                             }
                         }
                         if (NetWorkUtils.forceRefresh && effectUrls.get(position).contains("")) {
                             MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                         } else {
                             MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                         }

                         // A download slower than 30 seconds also switches effectUrls to the
                         // NetWorkUtils list for later downloads.
                         if (NetWorkUtils.forceRefresh) {
                             effectUrls = NetWorkUtils.glassesCnUrls;
                         } else {
                             effectUrls  = NetWorkUtils.glassesUsUrls;
                         }
                         NetWorkUtils.networkChecked = true;
                     }
                 }
            }
        });
        }


        // Both close controls do the same thing: dismiss, cancel the tagged request, clear the
        // row's state and rebind.
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, null).apply();
                notifyDataSetChanged();
                if (adShown) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                }
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, null).apply();
                notifyDataSetChanged();
                if (adShown) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                }
            }
        });

        // The banner only dismisses; the dismiss listener does the cleanup.
        primeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });

        // Runs on every dismissal, including the one after a completed download. It cancels the
        // tagged request, clears the key to null and rebinds. Rebinding writes "downloaded" back
        // when the unpacked folder exists.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                OkGo.getInstance().cancelTag(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index, null).apply();
                notifyDataSetChanged();
                // Pairs with the "stop_sleep_timer" broadcast sent when the download began.
                context.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });
        // The width can only be set after show(), once the dialog has a window. It is fixed at 326
        // dp, and the height of -2 is WRAP_CONTENT. Failures to show or resize are ignored.
        try {
            downloadDialog.show();
            WindowManager.LayoutParams layoutParams = downloadDialog.getWindow().getAttributes();
            layoutParams.width = Math.round(DensityUtil.dpToPx(context, 326.0f));
            layoutParams.height =  -2;
            layoutParams.gravity = Gravity.CENTER;
            downloadDialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * Download URLs indexed by adapter position. setEffectUrls replaces the list, and the failure
     * and slow-download paths swap in NetWorkUtils lists.
     */
    private ArrayList<String> effectUrls = new ArrayList<String>();
    private Context context;

    /**
     * The effect folder is resolved once here. Every existence check and every selected item's
     * path is built from it.
     */
    public OnlineGlassesEffectAdapter(Context context) {
        this.context = context;
        glassesDir = new File(DemoConstants.getOnlineEffectDir());
    }

    /**
     * Every row uses the same view type.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * The count must match refreshDownloadStates. Below 20 effects, 5 extra rows are added; for
     * example, glassesSize 15 gives 20 rows.
     */
    @Override
    public int getItemCount() {
        if (NetWorkUtils.glassesSize < 20) {
            return NetWorkUtils.glassesSize + 5;
        }
        return NetWorkUtils.glassesSize;
    }

    /**
     * Called with the chosen effect, either when a downloaded row is tapped or when a download
     * finishes.
     */
    public interface OnEffectChangeListener {
        void onEffectSelected(HardCodeData.EffectOnLineItem selectedEffect);
    }

    /**
     * Holds the views of one effect row. createEffectHolder fills the public fields after
     * inflation.
     */
    class EffectHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout root;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeVideo;
        public EffectHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Delegates to bindEffectItem. Every holder comes from createEffectHolder, so the cast
     * matches.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffectItem((EffectHolder)holder, position);
    }

    /**
     * The int argument RecyclerView passes here is the view type, which is passed on as
     * createEffectHolder's position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createEffectHolder(parent, position);
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        changeListener = listener;
    }

    /**
     * May be null; each caller checks before notifying it.
     */
    private OnEffectChangeListener changeListener;

    /**
     * Drops the highlight and rebinds all rows.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    private File glassesDir;

    /**
     * Stops every download the adapter may have running. Keys holding "downloading" or null are
     * reset to null and the matching position tag is cancelled; "downloaded" keys stay. The open
     * dialog is then closed and all rows are rebound.
     */
    public void refreshDownloadStates() {
        int count;
        // Uses the same row-count rule as getItemCount, so every visible row is covered.
        if (NetWorkUtils.glassesSize < 20) {
            count = NetWorkUtils.glassesSize + 5;
        } else {
            count = NetWorkUtils.glassesSize;
        }
        for (int position = 0; position < count; position++) {
            int index = position + 1;
            String sharedStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("glasses_" + index, null);
            if (sharedStatus == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index,  null).apply();
                OkGo.getInstance().cancelTag(position);
            } else if (sharedStatus != null && sharedStatus.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("glasses_" + index,  null).apply();
                OkGo.getInstance().cancelTag(position);
            }
        }
        // Dismissing runs the dialog's dismiss listener, which also resets its own row and sends
        // "start_sleep_timer".
        if (downloadDialog != null &&downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the highlight directly; the value is not checked against the row count.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Keeps the list that matches NetWorkUtils.forceRefresh at call time and drops the other one.
     * Rows are rebound afterwards.
     */
    public void setEffectUrls(ArrayList<String> cnUrls, ArrayList<String> usUrls) {
        if (NetWorkUtils.forceRefresh) {
            effectUrls = cnUrls;
        } else {
            effectUrls = usUrls;
        }
        notifyDataSetChanged();
    }
}
