/*
 * Drives a strip of ten sticker tabs. The first eight are built in and only change the selection,
 * while tabs 8 and 9 must first be downloaded as zip archives and unpacked into the sticker
 * directory. Each downloadable tab keeps its state in default SharedPreferences under the key
 * "emojis" or "other" (null, "downloading" or "downloaded"), and bindTabItem resets that key from
 * whether the unpacked folder exists before it draws the spinner or download badge. Clicking a tab
 * that is not yet downloaded calls showDownloadDialog, which requests the decrypted URL tagged
 * with the tab position, shows progress, and in its FileCallback either checks and unpacks the
 * archive or resets the tab. All changes to selectedTab or tab state end in notifyDataSetChanged
 * so every row rebinds.
 */
package com.prinono.studio.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.blankj.utilcode.util.ZipUtils;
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
import com.prinono.studio.main.ui.seekbar.NumberProgressBar;
import com.prinono.studio.main.util.NetWorkUtils;
import com.prinono.studio.main.util.ToastCompat;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StickerTabAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Index of the highlighted tab. It is set to -1 when a downloaded folder has gone missing, so
     * no row matches and every tab draws its plain icon.
     */
    public int selectedTab = 0;
    /**
     * Holds only the most recently built dialog, which clearPendingDownloads dismisses if it is
     * still showing.
     */
    private Dialog downloadDialog;
    private File stickerDir;
    private OnItemClickListener clickListener;
    /**
     * Set true by a click on tab 8 and false by clicks on tabs 0–7 and 9. It is not read within
     * this class.
     */
    public boolean downloadTabClicked = false;
    /**
     * Points at either cnDownloadUrls or usDownloadUrls. The entry at the tab position is
     * decrypted into the request address, and the handlers switch this field to the other array
     * after an error or a download slower than 30 seconds.
     */
    public String[] activeDownloadUrls;
    /**
     * Reset to false each time a download dialog opens. The success, error and close handlers
     * consult it to choose between dismissing the dialog and swapping the banner for the download
     * layout.
     */
    private boolean nativeAdShown = false;
    /**
     * The row count comes from this array, and positions index it directly. selectedTabIcons and
     * both URL arrays must therefore keep the same length and order.
     */
    public int[] tabIcons = {R.drawable.ic_camera_tab_my, R.drawable.ic_camera_tab_effect, R.drawable.ic_camera_tab_new, R.drawable.ic_camera_tab_summer, R.drawable.ic_tab_glasses_effect, R.drawable.ic_tab_scenes_effect, R.drawable.ic_tab_frame_effect, R.drawable.ic_camera_tab_seal, R.drawable.ic_camera_tab_emojis, R.drawable.ic_camera_tab_other};
    public int[] selectedTabIcons = {R.drawable.ic_camera_tab_my_select, R.drawable.ic_camera_tab_effect_select, R.drawable.ic_camera_tab_new_select, R.drawable.ic_camera_tab_summer_select, R.drawable.ic_tab_glasses_effect_select, R.drawable.ic_tab_scenes_effect_select, R.drawable.ic_tab_frame_effect_select, R.drawable.ic_camera_tab_seal_select, R.drawable.ic_camera_tab_emojis_select, R.drawable.ic_camera_tab_other_select};

    /**
     * Only positions 8 and 9 ever reach showDownloadDialog, so only those entries are passed
     * through SecretUtils.decrypt. The string "null" fills the built-in slots.
     */
    public String[] usDownloadUrls = {"null", "null", "null",  "null", "null", "null", "null", "null", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQNk1eG1Eqrroq0/4fHPtZ7WdmvfZnIWNMg=", "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQNk1eG1Eqrrome+tOptXt1kMUyDBO2p9bM="};
    public String[] cnDownloadUrls =  {"null", "null", "null",  "null", "null", "null", "null", "null", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayUt45SYNaROqAQ1vr7DjqZfUZD0b5Tg5pU=", "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayUt45SYNaROqEdNCgSKz51UZYR0jBm9PNM="};



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView passes back the holder made by createTabItem, which is why the cast to this
        // adapter's ViewHolder holds.
        bindTabItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabItem(parent, viewType);
    }

    /**
     * Caches the four child views of sticker_tab_item_layout, so binding does not search the
     * layout each time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView tabIcon;
        private ImageView downloadIcon;
        private RotateLoading progressBar;
        private View redPoint;
        ViewHolder(View itemView) {
            super(itemView);
            tabIcon = (ImageView) itemView.findViewById(R.id.sticker_tab);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
            progressBar = (RotateLoading) itemView.findViewById(R.id.progress_bar);
            redPoint = itemView.findViewById(R.id.red_point);
        }
    }

    public StickerTabAdapter(Context context) {
        this.context = context;
        // The directory is captured here, but the bind and download code rebuild their paths from
        // DemoConstants.getStickerDir() on each use.
        stickerDir = new File(DemoConstants.getStickerDir());
        // The flag picks the starting URL set: cnDownloadUrls when forceRefresh is set,
        // usDownloadUrls otherwise. The error and slow-download paths later choose the opposite
        // set from the same flag.
        if (NetWorkUtils.forceRefresh) {
            activeDownloadUrls = cnDownloadUrls;
        } else {
            activeDownloadUrls = usDownloadUrls;
        }
    }

    public ViewHolder createTabItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.sticker_tab_item_layout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public void bindTabItem(final ViewHolder holder, final int position) {
        // The selected row draws selectedTabIcons indexed by selectedTab. The try swallows an
        // out-of-range index, so a bad value only leaves the row's previous icon.
        try {
            if (position == selectedTab) {
                holder.tabIcon.setImageResource(selectedTabIcons[selectedTab]);
            } else {
                holder.tabIcon.setImageResource(tabIcons[position]);
            }
        } catch (Exception e) {

        }

        // Tab 3 shows a red dot until its first click stores clear_summer_red_point = true. Every
        // other row hides the dot explicitly, because views are recycled between positions.
        if (position == 3) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean pointRemoved = prefs.getBoolean("clear_summer_red_point", false);
            if (pointRemoved) {
                holder.redPoint.setVisibility(View.GONE);
            } else {
                holder.redPoint.setVisibility(View.VISIBLE);
            }
        } else {
            holder.redPoint.setVisibility(View.GONE);
        }

        // Tabs 0–7 ship with the app, so their spinner and badge are cleared on every bind. This
        // also matters when a recycled row last showed tab 8 or 9.
        if (position <= 7) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
        } else if (position == 8) {
            // The folder on disk decides the stored state. The key is rewritten to "downloaded"
            // when stickerDir/emojis is a directory and to null otherwise, and only then read back
            // to pick the indicator.
            File emojisFile = new File(DemoConstants.getStickerDir() + File.separator + "emojis");
            if (emojisFile.exists() && emojisFile.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", "downloaded").apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", null).apply();
            }
            String emojisState = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis", null);
            // A "downloading" state shows the spinning RotateLoading, "downloaded" shows nothing,
            // and null shows the download badge that invites a click.
            if (emojisState != null && emojisState.equals("downloading")) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.start();
                holder.downloadIcon.setVisibility(View.GONE);
            } else if (emojisState != null && emojisState.equals("downloaded")) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        } else if (position == 9) {
            // Same rebuild as tab 8, using the stickerDir/other folder and the "other" key.
            File otherFile = new File(DemoConstants.getStickerDir() + File.separator + "other");
            if (otherFile.exists() && otherFile.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", "downloaded").apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", null).apply();
            }
            String otherState = PreferenceManager.getDefaultSharedPreferences(context).getString("other", null);
            if (otherState != null && otherState.equals("downloading")) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.start();
                holder.downloadIcon.setVisibility(View.GONE);
            } else if (otherState != null && otherState.equals("downloaded")) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }

        // A built-in tab click selects the tab, rebinds all rows, and notifies the listener with a
        // null folder path. It then logs the position through MobclickAgent and saves it as
        // sticker_tab_click_index, and the try discards any exception from the listener or the
        // logging.
        if (position <= 7) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (position == 3) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("clear_summer_red_point", true).apply();
                        }
                        selectedTab = position;
                        notifyDataSetChanged();
                        if (clickListener != null) {
                            clickListener.onItemClick(holder.itemView, position, null);
                        }
                        downloadTabClicked = false;
                        MobclickAgent.onEvent(context, "main_click_stickertab_para", String.valueOf(position));
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", position).apply();
                    } catch (Exception e) {

                    }
                }
            });
        } else if (position == 8) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadTabClicked = true;
                    String emojisStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis", null);
                    File emojisFile = new File(DemoConstants.getStickerDir() + File.separator + "emojis");
                    // A "downloaded" state counts only if the folder still exists. If the folder
                    // is gone, the selection becomes -1 and the key is reset to null, so the next
                    // bind shows the download badge.
                    if (emojisStatus != null && emojisStatus.equals("downloaded")) {
                        if (emojisFile.exists() && emojisFile.isDirectory()) {
                            selectedTab = position;
                            notifyDataSetChanged();
                            if (clickListener != null) {
                                clickListener.onItemClick(holder.itemView, position, emojisFile.getAbsolutePath());
                            }
                            MobclickAgent.onEvent(context, "main_click_stickertab_para", "8");
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", 8).apply();
                        } else {
                            selectedTab = -1;
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", null).apply();
                            notifyDataSetChanged();
                        }
                    } else {
                        // Only a null state starts a download. The spinner is turned on directly
                        // on this holder, the key is set to "downloading", and stop_sleep_timer is
                        // broadcast. The dialog's dismiss listener later sends the matching
                        // start_sleep_timer.
                        if (NetWorkUtils.isNetworkAvailable(context)) {
                            if (emojisStatus == null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", "downloading").apply();
                                showDownloadDialog(holder, position, "emojis");
                                context.sendBroadcast(new Intent("stop_sleep_timer"));
                            }
                        } else {
                            try {
                                ToastCompat.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            });
        } else if (position == 9) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the tab 8 handler, this click resets downloadTabClicked to false.
                    // Everything else mirrors tab 8, using the "other" key and folder.
                    downloadTabClicked = false;
                    String otherStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("other", null);
                    File otherFile = new File(DemoConstants.getStickerDir() + File.separator + "other");

                    if (otherStatus != null && otherStatus.equals("downloaded")) {
                        if (otherFile.exists() && otherFile.isDirectory()) {
                            selectedTab = position;
                            notifyDataSetChanged();
                            if (clickListener != null) {
                                clickListener.onItemClick(holder.itemView, position, otherFile.getAbsolutePath());
                            }
                            MobclickAgent.onEvent(context, "main_click_stickertab_para", "9");
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", 9).apply();
                        } else {
                            selectedTab = -1;
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", null).apply();
                            notifyDataSetChanged();
                        }
                    } else {
                        if (NetWorkUtils.isNetworkAvailable(context)) {
                            if (otherStatus == null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", "downloading").apply();
                                showDownloadDialog(holder, position, "other");
                                context.sendBroadcast(new Intent("stop_sleep_timer"));
                            }
                        } else {
                            try {
                                ToastCompat.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            });
        }     
    }
    
    /**
     * Builds the progress dialog for one tab and starts fetching activeDownloadUrls[position].
     * fileName serves as the preference key and as the folder name the archive is expected to
     * unpack into. Every handler below shares the holder, position and fileName captured here.
     */
    private void showDownloadDialog(final ViewHolder holder, final int position, final String fileName) {
        // Start time for the whole-second duration logged once progress reaches the total size.
        final long startTimestampInMs = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        View view = View.inflate(context, R.layout.dialog_download, null);
        ImageView closeAd = (ImageView) view.findViewById(R.id.close_ad);
        final ImageView logo = (ImageView) view.findViewById(R.id.logo);
        final FrameLayout close = (FrameLayout) view.findViewById(R.id.close);
        final TextView content = (TextView) view.findViewById(R.id.content);
        final NumberProgressBar numberBar = (NumberProgressBar) view.findViewById(R.id.number_bar);
        final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        final FrameLayout frameAdLayout = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
        final View divider = view.findViewById(R.id.divider);
        final FrameLayout primeBanner = (FrameLayout) view.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);
        builder.setView(view);
        downloadDialog = builder.create();
        // The back key can still cancel the dialog, which runs the dismiss listener. Touches
        // outside the dialog are ignored, so a stray tap does not end the download.
        downloadDialog.setCancelable(true);
        downloadDialog.setCanceledOnTouchOutside(false);
        try {
            // The dialog logo reuses the tab's unselected icon. An index error only leaves the
            // layout's default image.
            logo.setImageResource(tabIcons[position]);
        } catch (Exception e) {

        }
        // Only the plain close button stays visible; the closeAd button, the frame layout and the
        // divider start hidden.
        closeAd.setVisibility(View.GONE);
        frameAdLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        nativeAdShown = false;
        // The request is tagged with the tab position. Every handler that abandons the download,
        // and clearPendingDownloads, passes that same position to OkGo.a().a(...).
        GetRequest getRequest = (GetRequest) OkGo.a(SecretUtils.decrypt(activeDownloadUrls[position])).tag(position);
        // The archive is saved in the public Downloads folder under scamera as fileName.zip (for
        // example scamera/emojis.zip for tab 8) and deleted after extraction or failure.
        getRequest.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "scamera", fileName + ".zip") {
            @Override
            public void a(Response<File> response) {
                // Runs only when response.c() holds. The dialog closes, the archive is checked and
                // then unpacked into the sticker directory, and the key becomes "downloaded". The
                // tab is then selected and its folder path is broadcast as show_online_sticker.
                if (response.c()) {
                    try {
                        if (!nativeAdShown) {
                            downloadDialog.dismiss();
                        } else {
                            primeBanner.setVisibility(View.GONE);
                            downloadLayout.setVisibility(View.VISIBLE);
                        }
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.progressBar.stop();
                        // If this throws, the rest of the block is skipped and handled by the
                        // catch below. The archive is not passed to ZipUtils, the tab is not
                        // marked "downloaded", and the zip file is deleted.
                        checkZipEntries(response.d(), new File(DemoConstants.getStickerDir()));
                        // The archive must contain a top-level folder named fileName, because the
                        // broadcast path below is built as stickerDir/fileName.
                        ZipUtils.unzipFile(response.d().getAbsolutePath(), DemoConstants.getStickerDir());
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(fileName, "downloaded").apply();
                        File file = response.d();
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        selectedTab = position;
                        File tempFile = new File(DemoConstants.getStickerDir() + File.separator + fileName);
                        Intent intent = new Intent("show_online_sticker");
                        intent.putExtra("path", tempFile.getAbsolutePath());
                        context.sendBroadcast(intent);
                        // A completed download clears networkChecked, so a later slow download
                        // skips the busy-server toast again until the next switch of URL sets.
                        NetWorkUtils.networkChecked = false;
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sticker_tab_click_index", position).apply();
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        // Removes the partial archive, restores the download badge and null key so
                        // the tab can be retried, shows the error string, then rebinds.
                        File file = response.d();
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(fileName, null).apply();
                        try {
                            ToastCompat.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {

                        }
                        notifyDataSetChanged();
                    }
                }
            }

            // Shows the error text, passes the tag to OkGo.a().a, makes the tab retryable, deletes
            // any saved file, logs a timeout event, and switches URL sets.
            @Override
            public void b(Response<File> response) {
                super.b(response);
                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                if (!nativeAdShown) {
                    downloadDialog.dismiss();
                }
                content.setText(context.getResources().getString(R.string.error));
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(fileName, null).apply();
                File file = response.d();
                if (file != null && file.exists()) {
                    file.delete();
                }

                // The "cn" event is logged only when forceRefresh is set and the active entry
                // contains the text shared by both cnDownloadUrls entries. Every other case logs
                // the "us" event, with NetWorkUtils.serverMessage as the parameter.
                if (NetWorkUtils.forceRefresh && activeDownloadUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                    MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                } else {
                    MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                }

                // Switch to the other server's URLs for the next attempt
                if (NetWorkUtils.forceRefresh) {
                    activeDownloadUrls = usDownloadUrls;
                } else {
                    activeDownloadUrls = cnDownloadUrls;
                }
                // Records that a switch of URL sets happened, which turns on the busy-server toast
                // for a later download that runs past 30 seconds.
                NetWorkUtils.networkChecked = true;

                notifyDataSetChanged();
            }

            @Override
            public void a(Progress progress) {
                super.a(progress);
                // The ratio is scaled to 0–100 and rounded. For example, 512 of 2048 bytes gives
                // 0.25 × 100 = 25, and 1023 of 2048 gives 49.95, which rounds to 50.
                int progressPercentage = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                numberBar.setProgress(progressPercentage);
                // When the byte count reaches the total, the elapsed whole seconds are logged. For
                // example, 12 s is sent as "12", and anything over 30 s goes into the single
                // bucket "31". A slow finish also switches URL sets for the next attempt without
                // stopping this one.
                if (progress.currentSize == progress.totalSize) {
                    content.setText(context.getResources().getString(R.string.downloaded));
                    final long timeDiffInSeconds = (System.currentTimeMillis() - startTimestampInMs) / 1000;
                    if (timeDiffInSeconds <= 30) {
                        MobclickAgent.onEvent(context, "download_time_static_sticker_para", String.valueOf(timeDiffInSeconds));
                    } else {
                        MobclickAgent.onEvent(context, "download_time_static_sticker_para", "31");
                        // The toast appears only after an earlier error or slow download has
                        // already set networkChecked by switching URL sets.
                        if (NetWorkUtils.networkChecked) {
                            try {
                                ToastCompat.makeText(context,"The server is busy, please try later", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                        if (NetWorkUtils.forceRefresh && activeDownloadUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                            MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                        } else {
                            MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                        }
                        // Slow download: use the other server's URLs next time
                        if (NetWorkUtils.forceRefresh) {
                            activeDownloadUrls = usDownloadUrls;
                        } else {
                            activeDownloadUrls = cnDownloadUrls;
                        }
                        NetWorkUtils.networkChecked = true;
                    }
                }
            }
        });
 
        // Both close buttons do the same thing: dismiss the dialog, pass the tag to OkGo.a().a,
        // reset the tab to the badge and a null key, and rebind. The close_native_ad event is
        // logged only when nativeAdShown is set.
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(fileName, null).apply();
                notifyDataSetChanged();
                if (nativeAdShown) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                }
            }    
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(fileName, null).apply();
                notifyDataSetChanged();
                if (nativeAdShown) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                }
            }    
        });

        // The banner click only dismisses; the dismiss listener below performs the reset.
        primeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }    
        });

        // Every dismissal passes through here, whether it comes from the close buttons, the
        // banner, the back key, the success path or clearPendingDownloads. The reset here is the
        // shared cleanup, and start_sleep_timer pairs with the stop_sleep_timer sent when the
        // download began.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(fileName, null).apply();
                notifyDataSetChanged();
                context.sendBroadcast(new Intent("start_sleep_timer"));
            }    
        });

        // After show(), the window is given a width of 326 dp converted by DensityUtil, a
        // wrap-content height and centred gravity. Any exception is swallowed, so the dialog keeps
        // its default size.
        try {
            downloadDialog.show();
            WindowManager.LayoutParams layoutParams = downloadDialog.getWindow().getAttributes();
            layoutParams.width = (int) Math.round(DensityUtil.dpToPx(context, 326.0f));
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            downloadDialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {

        }
     
    }

    /**
     * Resolves every entry canonically against destDir and throws on the first one that falls
     * outside, so nothing is extracted unless the whole archive stays inside the sticker
     * directory. With destDir /data/s, the entry "emojis/a.png" gives /data/s/emojis/a.png and
     * passes, while "../x" gives /data/x and fails.
     */
    private static void checkZipEntries(File zip, File destDir) throws IOException {
        String base = destDir.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(destDir, entry.getName()).getCanonicalPath();
                // The separator is appended to the target as well. An entry resolving to destDir
                // itself gives "/data/s/" and passes, while a sibling such as /data/s2 gives
                // "/data/s2/", which does not start with "/data/s/".
                if (!(target + File.separator).startsWith(base)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
            }
        } finally {
            // Closes the ZipFile whether the scan finishes or throws, before the caller reopens
            // the archive through ZipUtils.
            zipFile.close();
        }
    }

    @Override
    public int getItemCount() {
        // Ten tabs, matching both icon arrays and both URL arrays.
        return tabIcons.length;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Lets callers move the highlight. -1, or any value outside 0–9, highlights no row.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        notifyDataSetChanged();
    }

    /**
     * For tabs 8 and 9 only, a null or "downloading" state passes the tab index to OkGo.a().a (the
     * same tag showDownloadDialog gave the request) and stores null. A "downloaded" tab is left
     * alone. Dismissing the open dialog afterwards also runs its dismiss listener.
     */
    public void clearPendingDownloads() {
        int tabCount = tabIcons.length;
        for (int i = 0; i < tabCount; i++) {
            if (i == 8) {
                String emojisState = PreferenceManager.getDefaultSharedPreferences(context).getString("emojis", null);
                if (emojisState == null) {
                    OkGo.a().a(i);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", null).apply();
                } else if (emojisState != null && emojisState.equals("downloading")) {
                    OkGo.a().a(i);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("emojis", null).apply();
                }

            } else if (i == 9) {
                String otherState = PreferenceManager.getDefaultSharedPreferences(context).getString("other", null);
                if (otherState == null) {
                    OkGo.a().a(i);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", null).apply();
                } else if (otherState != null && otherState.equals("downloading")) {
                    OkGo.a().a(i);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("other", null).apply();
                }
            }
        }

        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        notifyDataSetChanged();
    }

    /**
     * folderPath is null for tabs 0–7 and the absolute path of the unpacked folder for tabs 8 and
     * 9.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, String folderPath);
    }
}
