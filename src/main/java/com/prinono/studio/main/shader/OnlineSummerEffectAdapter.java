/*
 * Shows a list of downloadable "summer" effects and runs each item's download in a dialog.
 * bindHolder rebuilds a row's thumbnail, highlight, spinner, download icon and red point from a
 * per-item key "summer_<index>" in the default SharedPreferences, where index is position + 1.
 * Before reading that key, it rewrites it from whether the folder downloadDir/summer_<index>
 * exists. A tap on a downloaded item reports it to OnEffectChangeListener. A tap on an item with a
 * null key calls showDownloadDialog, which fetches a zip from mEffectUrls at that position, copies
 * it under the item's name, marks it "downloaded" and selects it. selectedPosition, dialog,
 * mNativeAdShown and mEffectUrls are shared by every row and every open download, and
 * setEffectUrls has to run before any download can start.
 */
package com.prinono.studio.main.shader;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class OnlineSummerEffectAdapter
        extends RecyclerView.Adapter {
    /**
     * Its view fields stay null until createHolder fills them, so every holder the adapter binds
     * must come from createHolder.
     */
    class EffectHolder
            extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout root;
        public FrameLayout imgPanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeVideo;

        public EffectHolder(View view) {
            super(view);
        }
    }

    /**
     * Fires when a downloaded effect is tapped, and again when a download completes. The item's
     * path is downloadDir/summer_<index>.
     */
    public interface OnEffectChangeListener {
        void onEffectChanged(HardCodeData.EffectOnLineItem item);
    }

    /**
     * Parent folder of the per-effect folders named summer_<index>. bindHolder and the click
     * handler treat an existing folder as a finished download.
     */
    private File downloadDir;
    /**
     * May be replaced by CameraPreviewActivity.getInstance() in bindHolder when it is null.
     */
    private Context mContext;
    /**
     * -1 means no row is highlighted, since positions start at 0. Taps, finished downloads,
     * setSelectedIndex and clearSelection set it, and each is followed by a full rebind.
     */
    public int selectedPosition = -1;
    /**
     * Holds the most recent download dialog. Each showDownloadDialog call replaces it, and the
     * network callbacks and resetDownloads act on whatever dialog the field holds when they run.
     */
    private Dialog dialog;
    private OnEffectChangeListener mListener;
    /**
     * Reset to false before each request. While it is false, the completion and failure callbacks
     * dismiss the dialog; otherwise they swap the banner back for the download layout.
     */
    private boolean mNativeAdShown = false;
    /**
     * Download URLs indexed by adapter position, each passed through SecretUtils.decrypt before
     * use. The list stays empty until setEffectUrls, and a failed or slow download swaps it for
     * NetWorkUtils.summerCnUrls or summerUsUrls.
     */
    private ArrayList<String> mEffectUrls = new ArrayList<>();

    /**
     * Returns the default type for every row, so createHolder always inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EffectHolder) holder, position);
    }

    /**
     * The effect folder is resolved once here. If DemoConstants.getOnlineEffectDir() changes
     * later, this adapter keeps using the old folder.
     */
    public OnlineSummerEffectAdapter(Context context) {
        mContext = context;
        downloadDir = new File(DemoConstants.getOnlineEffectDir());
    }

    /**
     * The second argument is the view type handed over by onCreateViewHolder, not a position. The
     * views are looked up once here, so binding never calls findViewById.
     */
    public EffectHolder createHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.online_effect_item_layout, viewGroup, false);
        EffectHolder holder = new EffectHolder(itemView);

        holder.thumbImage = (ImageView) itemView.findViewById(R.id.effect_thumb_image);
        holder.root = (FrameLayout) itemView.findViewById(R.id.effect_root);
        holder.imgPanel = (FrameLayout) itemView.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) itemView.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView) itemView.findViewById(R.id.download_progress);
        holder.redPoint = itemView.findViewById(R.id.red_point);
        holder.primeVideo = (ImageView) itemView.findViewById(R.id.prime_video);

        return holder;
    }

    /**
     * Each bind syncs the stored key with the disk, so a folder deleted outside the app shows as
     * not downloaded again. The click listener captures position, index and holder from this bind,
     * so a recycled holder gets a fresh listener every time.
     */
    public void bindHolder(final EffectHolder holder, final int position) {

        // The constructor's context may be null. In that case a context is taken from
        // CameraPreviewActivity's instance before Glide and the preferences use it.
        if (mContext == null) {
            mContext = CameraPreviewActivity.getInstance();
        }

        boolean forceRefresh = NetWorkUtils.forceRefresh;
        if (forceRefresh) {
            try {
                final int num = position + 1;
                // The thumbnail URL is the decrypted base followed by the 1-based index, so
                // position 4 loads base + "5.png". Glide shows ic_smile while loading and on
                // failure, and any exception thrown while building the request is swallowed.
                Glide.with(mContext)
                        .load(SecretUtils.decrypt("") + num + ".png")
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
                final int num = position + 1;
                Glide.with(mContext)
                        .load(SecretUtils.decrypt("") + num + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile)
                        .thumbnail(0.2f)
                        .into(holder.thumbImage);
            } catch (Exception e) {

            }
        }

        // Because any earlier highlight on a recycled holder must be removed, 0 clears the
        // background.
        if (position == selectedPosition) {
            holder.imgPanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imgPanel.setBackgroundResource(0);
        }

        // The 1-based index names the folder, the preference keys and the thumbnail file. Position
        // 0 maps to summer_1.
        final int index = position + 1;

        holder.primeVideo.setVisibility(View.GONE);
        File file = new File(downloadDir + File.separator
                + "summer_" + index);
        // The folder decides the stored state at every bind, which overwrites any value a callback
        // or dialog dismissal left in the key.
        if (file.exists() && file.isDirectory()) {
            // 看到文件已经被下载好了，不显示小红点
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putString("summer_" + index, "downloaded").apply();
        } else {
            // 也需要显示小红点
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putString("summer_" + index, null).apply();
        }

        // apply() updates the in-memory preferences at once, so this read returns the value
        // written just above.
        String state = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("summer_" + index, null);
        if (state != null && state.equals("downloading")) {
            //在下载中
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.start();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else if (state != null && state.equals("downloaded")) {
            // 已经下载完成
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
        } else {
            // 还没有下载
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.VISIBLE);

            // 添加/删除小红点
            if (index > 20) {
                String clear = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getString("summer_red_point_" + index, "");
                if (clear.equals("clear")) {
                    holder.redPoint.setVisibility(View.GONE);
                } else {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            }
        }

        // The key is read again at tap time instead of reusing the bind-time state, because
        // downloads, dialogs and resetDownloads change it between binds.
        holder.root.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {

                                             String state = PreferenceManager.getDefaultSharedPreferences(mContext)
                                                     .getString("summer_" + index, null);//summer_1

                                             File file = new File(downloadDir + File.separator
                                                     + "summer_" + index);
                                             // "downloaded" alone is not enough: the folder must
                                             // also exist before the effect is reported and
                                             // selected.
                                             if (state != null && state.equals("downloaded")) {
                                                 if (file.exists() && file.isDirectory()) {
                                                     selectedPosition = position;
                                                     String thumb = "summer_" + index;

                                                     HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem(
                                                             thumb, 3,
                                                             file.getPath(), "summer_" + index, "effect");
                                                     if (mListener != null) {
                                                         mListener.onEffectChanged(item);
                                                     }
                                                     notifyDataSetChanged();
                                                 } else {
                                                     // The key says downloaded but the folder is gone, so
                                                     // the selection is dropped and the key cleared. This
                                                     // tap starts nothing; the next tap sees a null key
                                                     // and downloads.
                                                     clearSelection();
                                                     PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                                             .putString("summer_" + index, null).apply();
                                                 }
                                             } else {
                                                 // Without a network, nothing is written, so the item
                                                 // stays tappable.
                                                 if (NetWorkUtils.isNetworkAvailable(mContext)) {
                                                     // Only a null key starts a download. A "downloading"
                                                     // key makes the tap do nothing, which keeps a second
                                                     // request for the same item from starting.
                                                     if (state == null) {
                                                         // 没有下载
                                                         holder.progressBar.setVisibility(View.VISIBLE);
                                                         holder.progressBar.start();
                                                         holder.downloadIcon.setVisibility(View.GONE);
                                                         holder.redPoint.setVisibility(View.GONE);
                                                         // The key is set before the dialog opens, so a quick
                                                         // second tap on this row finds "downloading" and is
                                                         // ignored.
                                                         PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                                                 .putString("summer_" + index, "downloading").apply();

                                                         //下载开始,跳出dialog
                                                         showDownloadDialog(holder, position, index);

                                                         // 下载过程中，停止省电模式
                                                         mContext.sendBroadcast(new Intent("stop_sleep_timer"));

                                                         // 移除小红点
                                                         if (index > 20) {
                                                             // Clearing is stored per index, so the red point
                                                             // stays hidden after later binds even if this
                                                             // download is cancelled.
                                                             PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                                                     .putString("summer_red_point_" + index, "clear").apply();
                                                         }
                                                     }
                                                 } else {
                                                     // The toast is wrapped because showing it can throw;
                                                     // such an error is ignored.
                                                     try {
                                                         ToastCompat.makeText(mContext, "No network", Toast.LENGTH_SHORT).show();
                                                     } catch (Exception e){}

                                                 }
                                             }

                                         }
        });
    }

    /**
     * num is position + 1. position is both the index into mEffectUrls and the request tag, and
     * the close buttons, the dismiss listener and resetDownloads pass that same tag to OkGo.a().a.
     */
    private void showDownloadDialog(final OnlineSummerEffectAdapter.EffectHolder holder, final int position, final int num) {
        // The start time is taken before the dialog is built, so the timing measured in the
        // progress callback includes setup time.
        final long startTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        View view = View.inflate(mContext, R.layout.dialog_download, null);

        ImageView close_ad = (ImageView) view.findViewById(R.id.close_ad);
        final ImageView logo = (ImageView) view.findViewById(R.id.logo);
        final FrameLayout close = (FrameLayout) view.findViewById(R.id.close);
        final TextView content = (TextView) view.findViewById(R.id.content);
        final NumberProgressBar number_bar = (NumberProgressBar) view.findViewById(R.id.number_bar);
        LinearLayout ad_layout = (LinearLayout) view.findViewById(R.id.ad_layout);
        FrameLayout frame_ad_layout = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
        View divider = view.findViewById(R.id.divider);
        final FrameLayout prime_banner = (FrameLayout) view.findViewById(R.id.prime_banner);

        final RelativeLayout download_layout = (RelativeLayout) view.findViewById(R.id.download_layout);

        builder.setView(view);
        // Writing the field here means later callbacks from an earlier download that call
        // dialog.dismiss act on this newest dialog.
        dialog = builder.create();
        dialog.setCancelable(true);
        // Back can cancel the dialog, but an outside touch cannot. Any way the dialog closes runs
        // the dismiss listener below.
        dialog.setCanceledOnTouchOutside(false);

        boolean forceRefresh = NetWorkUtils.forceRefresh;
        if (forceRefresh) {
            try {
                // Loads the same URL scheme as the row thumbnail, so num 5 loads base + "5.png",
                // with a larger 0.5 thumbnail pass.
                Glide.with(mContext)
                        .load(SecretUtils.decrypt("") + num + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .centerCrop()
                        .thumbnail(0.5f)
                        .into(logo);
            } catch (Exception e) {

            }
        } else {
            try {
                Glide.with(mContext)
                        .load(SecretUtils.decrypt("") + num + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .centerCrop()
                        .thumbnail(0.5f)
                        .into(logo);
            } catch (Exception e) {

            }
        }

        // With no URLs, or with no URL at this position, no request is made but the dialog is
        // still shown below. For example, 10 URLs and position 10 skip the request.
        if (mEffectUrls.size() > 0) {
            if (mEffectUrls.size() > position) {

                // Ad views are hidden and the plain close control shown before the request starts.
                close_ad.setVisibility(View.GONE);

                frame_ad_layout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);

                mNativeAdShown = false;

                // The request is tagged with position. The zip is saved as summer_<num>.zip under
                // the cache folder's camera directory, so position 4 writes summer_5.zip.
                OkGo.a(SecretUtils.decrypt(mEffectUrls.get(position)))//
                        .tag(position)//
                        .execute(new FileCallback(mContext.getCacheDir().getAbsolutePath() + File.separator + "camera",
                                "summer_" + num + ".zip") {
                            // Runs only when response.c() holds. It resets the row, copies the
                            // file under the item's name, marks it downloaded, deletes the zip and
                            // selects the new effect.
                            @Override
                            public void a(Response<File> response) {
                                if (response.c()) {
                                    if (!mNativeAdShown) {
                                        dialog.dismiss();
                                    } else {
                                        prime_banner.setVisibility(View.GONE);
                                        download_layout.setVisibility(View.VISIBLE);
                                    }

                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.progressBar.stop();
                                    // The copy has to finish before the zip is deleted, because
                                    // response.d() is the only reference to the downloaded file.
                                    HardCodeHelper.copyLocalFile(mContext, response.d().getAbsolutePath(),
                                            "summer_" + num);
                                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                            .putString("summer_" + num, "downloaded").apply();
                                    //清除垃圾
                                    File zipfile = response.d();
                                    if (zipfile != null && zipfile.exists()) {
                                        zipfile.delete();
                                    }
                                    // Resets the flag that gates the busy-server toast after a
                                    // download got through.
                                    NetWorkUtils.networkChecked = false;

                                    // The reported path is downloadDir/summer_<num>, the same
                                    // folder bindHolder checks. So if the copy put nothing there,
                                    // the next bind clears the key again.
                                    File file = new File(downloadDir + File.separator
                                            + "summer_" + num);
                                    selectedPosition = position;
                                    String thumb = "summer_" + num;
                                    HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem(
                                            thumb, 3,
                                            file.getPath(), "summer_" + num, "effect");
                                    if (mListener != null) {
                                        mListener.onEffectChanged(item);
                                    }
                                    notifyDataSetChanged();
                                }
                            }

                            // Undoes the download: it shows the error text, passes the tag,
                            // restores the icon, clears the key and deletes any partial zip. The
                            // item can then be tapped again.
                            @Override
                            public void b(Response<File> response) {
                                super.b(response);

                                prime_banner.setVisibility(View.GONE);
                                download_layout.setVisibility(View.VISIBLE);

                                if (!mNativeAdShown) {
                                    dialog.dismiss();
                                }

                                // The dialog may already be dismissed at this point. The error
                                // text shows only while mNativeAdShown keeps it open.
                                content.setText(mContext.getResources().getString(R.string.error));
                                OkGo.a().a(position);
                                holder.progressBar.setVisibility(View.GONE);
                                holder.progressBar.stop();
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                                holder.redPoint.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                        .putString("summer_" + num, null).apply();

                                // 清除垃圾
                                File zipfile = response.d();
                                if (zipfile != null && zipfile.exists()) {
                                    zipfile.delete();
                                }

                                // Sends an analytics event whose name depends on forceRefresh and
                                // the current URL, with NetWorkUtils.serverMessage as its value.
                                boolean forceRefresh = NetWorkUtils.forceRefresh;
                                if (forceRefresh) {
                                    if (mEffectUrls.get(position).contains("")) {
                                        MobclickAgent.onEvent(mContext, "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                                    } else {
                                        MobclickAgent.onEvent(mContext, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                                    }
                                } else {
                                    MobclickAgent.onEvent(mContext, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                                }

                                // 下载失败，切换url
                                if (NetWorkUtils.forceRefresh) {
                                    mEffectUrls = NetWorkUtils.summerCnUrls;
                                } else {
                                    mEffectUrls = NetWorkUtils.summerUsUrls;
                                }
                                // Marks that a URL switch has happened, so a later slow download
                                // also shows the busy-server toast.
                                NetWorkUtils.networkChecked = true;

                                notifyDataSetChanged();
                            }

                            // Updates the percentage bar. When every byte has arrived, it times
                            // the download and handles slow ones.
                            @Override
                            public void a(Progress progress) {
                                super.a(progress);
                                // For 3,000,000 of 12,000,000 bytes, the bar shows 25. If
                                // totalSize is 0, the float division gives NaN or infinity, which
                                // Math.round turns into 0 or Integer.MAX_VALUE.
                                int prece = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100.0f);
                                number_bar.setProgress(prece);
                                // Equal sizes count as complete, so the completion text and the
                                // timing run once per download.
                                if (progress.currentSize == progress.totalSize) {
                                    content.setText(mContext.getResources().getString(R.string.downloaded));

                                    // 统计一下下载时间
                                    long endTime = System.currentTimeMillis();
                                    // Whole seconds are rounded down, so 45,900 ms gives 45.
                                    // Durations up to 30 are logged as-is, and anything longer is
                                    // logged as "31".
                                    long duration = (endTime - startTime) / 1000;
                                    if (duration <= 30) {
                                        MobclickAgent.onEvent(mContext, "download_time_live_sticker_para", String.valueOf(duration));
                                    } else {
                                        MobclickAgent.onEvent(mContext, "download_time_live_sticker_para", "31");

                                        // 一旦发现下载时间超过阈值，会认定网络状态不佳，切换国内外流量通道
                                        // 如果已经是测过网络状态之后，显示小的提示
                                        if (NetWorkUtils.networkChecked) {
                                            try {
                                                ToastCompat.makeText(mContext, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {

                                            }
                                        }

                                        boolean forceRefresh = NetWorkUtils.forceRefresh;
                                        if (forceRefresh) {
                                            if (mEffectUrls.get(position).contains("")) {
                                                MobclickAgent.onEvent(mContext, "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                                            } else {
                                                MobclickAgent.onEvent(mContext, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                                            }
                                        } else {
                                            MobclickAgent.onEvent(mContext, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                                        }

                                        // 切换url
                                        if (NetWorkUtils.forceRefresh) {
                                            mEffectUrls = NetWorkUtils.summerCnUrls;
                                        } else {
                                            mEffectUrls = NetWorkUtils.summerUsUrls;
                                        }
                                        NetWorkUtils.networkChecked = true;
                                    }
                                }
                            }
                        });
            }
        }

        // Cancels this download from the dialog: passes the tag, restores the row and clears the
        // key. dismiss also runs the dismiss listener, which repeats this reset.
        close_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putString("summer_" + num, null).apply();
                notifyDataSetChanged();

                if (mNativeAdShown) {
                    MobclickAgent.onEvent(mContext, "close_native_ad");
                }
            }
        });

        // Same reset as close_ad, for the plain close control shown during downloads.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putString("summer_" + num, null).apply();
                notifyDataSetChanged();

                if (mNativeAdShown) {
                    MobclickAgent.onEvent(mContext, "close_native_ad");
                }
            }
        });

        // Only dismisses. The dismiss listener then resets the row and key, so tapping the banner
        // also ends the download.
        prime_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Runs for every dismissal, including those from the callbacks, so it clears the key and
        // passes the tag even after a successful download. bindHolder then restores "downloaded"
        // from the folder on the next bind.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                prime_banner.setVisibility(View.GONE);
                download_layout.setVisibility(View.VISIBLE);

                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putString("summer_" + num, null).apply();
                notifyDataSetChanged();

                // 对话框关闭后，重新启动省电模式
                mContext.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });

        // Sizing is applied after show() so the window exists. Any failure while showing or sizing
        // is swallowed, leaving the key "downloading" until another reset runs.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The width is 326 dp converted by DensityUtil.dpToPx and rounded; the height wraps
            // the content.
            params.width = Math.round(DensityUtil.dpToPx(mContext, 326));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }

    /**
     * Comes from the shared NetWorkUtils.summerSize, so a change there only shows after the next
     * notify call. Position p uses keys and folders named summer_(p+1).
     */
    @Override
    public int getItemCount() {
        return NetWorkUtils.summerSize;
    }


    /**
     * Null is accepted, since every caller checks mListener before use.
     */
    public void setEffectChangeListener(OnEffectChangeListener listener) {
        mListener = listener;
    }

    /**
     * Removes the highlight without touching any download state or folder.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Any int is accepted. A value outside 0 to getItemCount() - 1 highlights no row.
     */
    public void setSelectedIndex(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Resets every item that is not marked downloaded and passes each one's tag, then closes the
     * open dialog. Keys holding "downloaded" are left as they are.
     */
    public void resetDownloads() {
        for (int i = 0; i < NetWorkUtils.summerSize; i++) {
            String state = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString("summer_" + (i + 1), null);
            // A null key is written back as null, and tag i, which equals position i, is passed as
            // well.
            if (state == null) {
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putString("summer_" + (i + 1), null).apply();
                //取消掉所有的网络连接请求
                OkGo.a().a(i);
            } else if (state != null && state.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putString("summer_" + (i + 1), null).apply();
                //取消掉所有的网络连接请求
                OkGo.a().a(i);
            }
        }
        // Dismissing runs the dialog's own listener, which resets that item again and broadcasts
        // start_sleep_timer.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps a reference to one of the two lists, picked by NetWorkUtils.forceRefresh at call time.
     * Later changes to the caller's list show up here.
     */
    public void setEffectUrls(ArrayList<String> urlsCn, ArrayList<String> urlsUs) {
        boolean forceRefresh = NetWorkUtils.forceRefresh;
        if (forceRefresh) {
            mEffectUrls = urlsCn;
        } else {
            mEffectUrls = urlsUs;
        }

        // Rebinds so rows reflect the new URL set, although binding itself never reads
        // mEffectUrls.
        notifyDataSetChanged();
    }
}
