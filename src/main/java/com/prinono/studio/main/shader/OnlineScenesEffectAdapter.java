/*
 * Drives a horizontal list of downloadable scene effects, where item 0 clears the effect and every
 * other position stands for an online scene stored as a folder named scenes_<position>. Each row's
 * look is rebuilt on bind from the folder on disk and from a per-position string in default
 * SharedPreferences, which holds "downloading", "downloaded" or null. Tapping a downloaded row
 * reports an EffectOnLineItem to the registered listener. Tapping a row with no state opens a
 * dialog that fetches a zip with OkGo, hands it to HardCodeHelper and then selects the item.
 * Closing or dismissing the dialog cancels the request by its tag and clears the stored state.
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
 * RecyclerView adapter with one view type whose item count comes from NetWorkUtils.scenesSize;
 * state is shared through static NetWorkUtils fields and the app-wide default preferences.
 */
public class OnlineScenesEffectAdapter extends RecyclerView.Adapter
{
    /**
     * Replaced by CameraPreviewActivity.getInstance() during bind when it is null.
     */
    private Context      context;
    /**
     * Holds only the most recently built download dialog, so cancelAllDownloads can dismiss just
     * that one.
     */
    private Dialog       dialog;
    /**
     * Adapter position of the highlighted row; -1 means nothing is selected, as set by
     * clearSelection.
     */
    public int           selectedPosition  = -1;
    /**
     * Set to false whenever a download starts; while false, the error and completion callbacks
     * dismiss the dialog themselves.
     */
    private boolean      hasNativeAd       = false;
    /**
     * Parent folder whose subfolders scenes_<position> mark a scene as present on disk.
     */
    private File         scenesDir;
    /**
     * Source list for download requests, read at index position - 1, so entry 0 serves row 1; it
     * is replaced by setDownloadUrls or by the other region list after a slow or failed download.
     */
    private ArrayList<String> downloadUrls = new ArrayList<>();

    /**
     * Callback for selection changes; the argument is null when row 0 is chosen.
     */
    public interface OnEffectChangeListener
    {
        void onEffectSelected(HardCodeData.EffectOnLineItem effectPath);
    }

    private OnEffectChangeListener listener;

    /**
     * The cast holds because createEffectHolder is the only way holders are built here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindEffectHolder((EffectHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createEffectHolder(parent, viewType);
    }

    /**
     * The scenes folder path is read once here, so a later change to
     * DemoConstants.getOnlineEffectDir() does not reach an existing adapter.
     */
    public OnlineScenesEffectAdapter(Context context)
    {
        this.context = context;
        scenesDir = new File(DemoConstants.getOnlineEffectDir());
    }

    /**
     * Defers to the default, so every row shares one view type and one layout.
     */
    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    /**
     * Inflates with attachToRoot false so RecyclerView can attach the row itself, and looks up all
     * child views once per holder.
     */
    public EffectHolder createEffectHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);
        EffectHolder holder = new EffectHolder(view);
        holder.thumbImage = (ImageView) view.findViewById(R.id.effect_thumb_image);
        holder.root = (FrameLayout) view.findViewById(R.id.effect_root);
        holder.imgPanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView) view.findViewById(R.id.download_progress);
        holder.redPoint = (View) view.findViewById(R.id.red_point);
        holder.primeVideo = (ImageView) view.findViewById(R.id.prime_video);
        return holder;
    }

    /**
     * Rebuilds every visible part of the row, since recycled holders keep whatever the previous
     * position left on them.
     */
    public void bindEffectHolder(final EffectHolder holder, final int position)
    {
        if (context == null)
        {
            context = CameraPreviewActivity.getInstance();
        }
        // Both branches set the background so a recycled row never keeps a stale highlight.
        if (position == selectedPosition)
        {
            holder.imgPanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        }
        else
        {
            holder.imgPanel.setBackgroundResource(0);
        }
        // Row 0 is the built-in clear option with a fixed icon and no download widgets.
        if (position == 0)
        {
            holder.thumbImage.setImageResource(R.drawable.ic_sticker_blur);
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.stop();
            holder.downloadIcon.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
            holder.primeVideo.setVisibility(View.GONE);
        }
        else
        {
            holder.primeVideo.setVisibility(View.GONE);
            // NetWorkUtils.forceRefresh chooses which server region is used here and for download
            // URLs in setDownloadUrls.
            boolean useCn = NetWorkUtils.forceRefresh;
            try
            {
                if (useCn)
                {
                    Glide.with(context).load(SecretUtils.decrypt("") + position + ".png")
                            .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f)
                            .into(holder.thumbImage);
                }
                else
                {
                    Glide.with(context).load(SecretUtils.decrypt("") + position + ".png")
                            .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f)
                            .into(holder.thumbImage);
                }
            }
            catch (Exception e)
            {
            }
            // The download state follows whether the unpacked scene folder exists
            File checkDir = new File(scenesDir + File.separator + "scenes_" + position);
            // A folder on disk always wins: it marks the row downloaded even if the stored value
            // says otherwise, for example after the dialog's dismiss handler wrote null.
            if (checkDir.exists() && checkDir.isDirectory())
            {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, "downloaded").apply();
            }
            else if (!"downloading".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_" + position, null)))
            {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + position, null).apply();
            }
            // Read again after the writes above; apply() updates the in-memory preferences at
            // once, so this sees the value just stored.
            String state = PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_" + position, null);
            if (state != null && state.equals("downloading"))
            {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.start();
                holder.downloadIcon.setVisibility(View.GONE);
                holder.redPoint.setVisibility(View.GONE);
            }
            else if (state != null && state.equals("downloaded"))
            {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
                holder.redPoint.setVisibility(View.GONE);
            }
            else
            {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                // Only rows above 12 consult the red-point flag, which the click handler writes as
                // "clear" once such a row starts downloading.
                if (position > 12)
                {
                    String redpointStat = PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_red_point_" + position, "");
                    if (redpointStat.equals("clear"))
                    {
                        holder.redPoint.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.redPoint.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The listener captures this bind's position, so it is replaced on every bind and stays in
        // step with recycling.
        holder.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Choosing row 0 reports null, sets the stored prime flag to false and broadcasts
                // so the capture button can update its state.
                if (position == 0)
                {
                    selectedPosition = position;
                    if (listener != null)
                    {
                        listener.onEffectSelected(null);
                    }
                    notifyDataSetChanged();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
                    context.sendBroadcast(new Intent("update_takephoto_btn_state"));
                }
                else
                {
                    // Row position and scene id are the same number; the preference key, folder
                    // name and selection all use it.
                    final int id = position;
                    String state = PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_" + id, null);
                    File realDir = new File(scenesDir + File.separator + "scenes_" + id);
                    // The stored value alone is not trusted: the folder is checked again before
                    // the effect is reported.
                    if (state != null && state.equals("downloaded"))
                    {
                        if (realDir.exists() && realDir.isDirectory())
                        {
                            selectedPosition = position;
                            HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("scenes_" + id, 3, realDir.getPath(), "scenes_" + id, "effect");
                            if (listener != null)
                            {
                                listener.onEffectSelected(item);
                            }
                            notifyDataSetChanged();
                        }
                        else
                        {
                            // Stored as downloaded but folder gone: the selection is cleared and
                            // the state reset, so the next tap starts a download.
                            clearSelection();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + id, null).apply();
                        }
                    }
                    else
                    {
                        if (NetWorkUtils.isNetworkAvailable(context))
                        {
                            // Only a null state starts a download; a tap on a row already marked
                            // downloading does nothing.
                            if (state == null)
                            {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.redPoint.setVisibility(View.GONE);
                                // Marked before the dialog opens, so a rebind during the request
                                // keeps the spinner showing.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + id, "downloading").apply();
                                // position - 1 turns row 1 into URL index 0; the same index later
                                // serves as the OkGo tag used for cancelling.
                                showDownloadDialog(holder, position - 1, id);
                                // Paired with the start_sleep_timer broadcast sent when the dialog
                                // is dismissed.
                                context.sendBroadcast(new Intent("stop_sleep_timer"));
                                if (id > 12)
                                {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_red_point_" + id, "clear").apply();
                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                ToastCompat.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds and shows a dialog for one scene and, when downloadUrls has an entry at urlIndex,
     * starts the zip request tagged with urlIndex; with no entry the dialog still shows and the
     * row stays in the downloading state until it is dismissed.
     */
    private void showDownloadDialog(final EffectHolder holder, final int urlIndex, final int id)
    {
        // Start time for the duration sent to MobclickAgent when the transfer completes.
        final long startTime = System.currentTimeMillis();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        final View view = View.inflate(context, R.layout.dialog_download, null);
        final ImageView closeAdBotton = (ImageView) view.findViewById(R.id.close_ad);
        final ImageView logoAdIcon = (ImageView) view.findViewById(R.id.logo);
        final FrameLayout closeBtn = (FrameLayout) view.findViewById(R.id.close);
        final TextView contentTxt = (TextView) view.findViewById(R.id.content);
        final NumberProgressBar numberBar = (NumberProgressBar) view.findViewById(R.id.number_bar);

        final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
        final View divider = view.findViewById(R.id.divider);
        final FrameLayout primeBanner = (FrameLayout) view.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);
        builder.setView(view);
        // Overwrites the field, so the callbacks and listeners below all act on this dialog.
        dialog = builder.create();
        dialog.setCancelable(true);
        // Back can cancel the dialog, but a tap outside it cannot.
        dialog.setCanceledOnTouchOutside(false);

        boolean useCn = NetWorkUtils.forceRefresh;
        try
        {
            if (useCn)
            {
                Glide.with(context).load(SecretUtils.decrypt("") + id + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().thumbnail(0.5f).into(logoAdIcon);
            }
            else
            {
                Glide.with(context).load(SecretUtils.decrypt("") + id + ".png")
                        .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().thumbnail(0.5f).into(logoAdIcon);
            }
        }
        catch (Exception e)
        {
        }
        // Guards the index: with urlIndex 4 the list needs at least 5 entries.
        if(downloadUrls.size()>0&&downloadUrls.size()>urlIndex)
        {
            closeAdBotton.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            closeBtn.setVisibility(View.VISIBLE);
            hasNativeAd = false;
            // The stored entry is passed through SecretUtils.decrypt before use as the request
            // URL.
            OkGo.<File>get(SecretUtils.decrypt(downloadUrls.get(urlIndex)))
                    .tag(urlIndex)
                    .execute(new FileCallback(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "camera", "scenes_" + id + ".zip")
                    {
                        @Override
                        public void a(Progress progress)
                        {
                            super.a(progress);
                            // Fraction received scaled to a percent; 512 bytes of 2048 gives 0.25,
                            // rounded to 25.
                            float fUser = (progress.currentSize * 1.0f / progress.totalSize) * 1.0f;
                            int progres = Math.round(100 * fUser);
                            numberBar.setProgress(progres);
                            // Equal sizes mean the last chunk has arrived, so the text changes and
                            // the elapsed time is recorded.
                            if (progress.currentSize == progress.totalSize)
                            {
                                contentTxt.setText(context.getResources().getString(R.string.downloaded));

                                long currentTime = System.currentTimeMillis();
                                // Whole seconds, truncated: 30.9 seconds counts as 30 and is
                                // logged as "30".
                                long totalTime = (currentTime - startTime) / 1000;
                                if (totalTime <= 30)
                                {
                                    MobclickAgent.onEvent(context, "download_time_live_sticker_para", String.valueOf(totalTime));
                                }
                                else
                                {
                                    // Anything over 30 seconds is logged as the single bucket
                                    // "31", and this slow transfer also swaps the URL list below.
                                    MobclickAgent.onEvent(context, "download_time_live_sticker_para", "31");
                                    // The toast is shown only when an earlier slow or failed
                                    // download already set networkChecked, so the first slow
                                    // transfer stays silent.
                                    if (NetWorkUtils.networkChecked)
                                    {
                                        try
                                        {
                                            ToastCompat.makeText(context, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                        }
                                        catch (Exception e)
                                        {
                                        }
                                    }
                                    if (NetWorkUtils.forceRefresh && downloadUrls.get(urlIndex).contains(""))
                                    {
                                        MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                                    }
                                    else
                                    {
                                        MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                                    }
                                    // Later downloads use the region list chosen by the current
                                    // forceRefresh flag from NetWorkUtils.
                                    if (NetWorkUtils.forceRefresh)
                                    {
                                        downloadUrls = NetWorkUtils.scenesCnUrls;
                                    }
                                    else
                                    {
                                        downloadUrls = NetWorkUtils.scenesUsUrls;
                                    }
                                    // Cleared again on the next completion handled in a(Response).
                                    NetWorkUtils.networkChecked = true;
                                }
                            }

                        }

                        @Override
                        public void b(Response<File> response)
                        {
                            super.b(response);
                            primeBanner.setVisibility(View.GONE);
                            downloadLayout.setVisibility(View.VISIBLE);
                            if(!hasNativeAd)
                            {
                                dialog.dismiss();
                            }
                            contentTxt.setText(context.getResources().getString(R.string.error));
                            // Cancels anything still running under this urlIndex tag.
                            OkGo.getInstance().cancelTag(urlIndex);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.progressBar.stop();
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.redPoint.setVisibility(View.GONE);
                            // Null state lets the next tap start a fresh download.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + id, null).apply();
                            File file = response.d();
                            if (file != null)
                            {
                                if (file.exists())
                                {
                                    file.delete();
                                }
                            }
                            if (NetWorkUtils.forceRefresh && downloadUrls.get(urlIndex).contains(""))
                            {
                                MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                            }
                            else
                            {
                                MobclickAgent.onEvent(context, "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                            }
                            if (NetWorkUtils.forceRefresh)
                            {
                                downloadUrls = NetWorkUtils.scenesCnUrls;
                            }
                            else
                            {
                                downloadUrls = NetWorkUtils.scenesUsUrls;
                            }
                            NetWorkUtils.networkChecked = true;
                            // Rebinds all rows so the state cleared above is shown everywhere.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void a(Response<File> response)
                        {
                            if (response.c())
                            {
                                if(!hasNativeAd)
                                {
                                    dialog.dismiss();
                                }
                                else
                                {
                                    primeBanner.setVisibility(View.GONE);
                                    downloadLayout.setVisibility(View.VISIBLE);
                                }
                                holder.progressBar.setVisibility(View.GONE);
                                holder.progressBar.stop();
                                // Hands the zip path and the scenes_<id> name to HardCodeHelper
                                // before the zip is deleted below, so the copy must finish within
                                // this call.
                                HardCodeHelper.copyLocalFile(context, response.d().getAbsolutePath(), "scenes_" + id);
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + id, "downloaded").apply();
                                File file = response.d();
                                if (file != null)
                                {
                                    if (file.exists())
                                    {
                                        file.delete();
                                    }
                                }
                                // A successful transfer resets the flag, so the next slow download
                                // again skips the toast.
                                NetWorkUtils.networkChecked = false;
                                File realDir = new File(scenesDir + File.separator + "scenes_" + id);
                                // Selects the new row directly, using id as the position, and
                                // reports it as if the user had tapped it after the download.
                                selectedPosition = id;
                                HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem("scenes_" + id, 3, realDir.getPath(), "scenes_" + id, "effect");
                                if (listener != null)
                                {
                                    listener.onEffectSelected(item);
                                }
                                notifyDataSetChanged();
                            }
                        }
                    });
        }
        // Cancels the request and restores the row; dismiss also fires the dismiss listener, which
        // repeats these resets.
        closeAdBotton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(urlIndex);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + id, null).apply();
                notifyDataSetChanged();
                if (hasNativeAd)
                {
                    MobclickAgent.onEvent(context, "close_native_ad");
                }
            }
        });

        // Same reset as the other close control; the resets are repeated and give the same end
        // state.
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                OkGo.getInstance().cancelTag(urlIndex);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + id, null).apply();
                notifyDataSetChanged();

                if (hasNativeAd)
                {
                    MobclickAgent.onEvent(context, "close_native_ad");
                }
            }
        });
        // This local name hides the adapter's listener field inside this method; it only
        // dismisses, leaving the cleanup to the dismiss listener.
        final View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        };
        primeBanner.setOnClickListener(listener);
        // Runs on every dismissal, including the completion path, so it cancels the tag, restores
        // the row, writes null for this id and sends the start_sleep_timer broadcast.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                OkGo.getInstance().cancelTag(urlIndex);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                // If the scene folder now exists, the next bind turns this null back into
                // downloaded.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + id, null).apply();
                notifyDataSetChanged();
                context.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });
        // Window attributes are set after show(), when getWindow() is ready; any failure here is
        // swallowed and leaves the dialog at default size.
        try
        {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Fixed width of 326 dp converted to pixels; height wraps the content and the dialog
            // stays centred.
            params.width = Math.round(DensityUtil.dpToPx(context, 326));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * One extra row for the clear option at position 0; with scenesSize 20 there are 21 rows.
     */
    @Override
    public int getItemCount()
    {
        return NetWorkUtils.scenesSize + 1;
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * Clears the highlight; it does not notify the effect listener.
     */
    public void clearSelection()
    {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Sets the highlight only; the listener is not told, and the caller supplies a valid position.
     */
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    /**
     * Clears every row not stored as downloaded and cancels its OkGo request, then dismisses the
     * last dialog if it is showing.
     */
    public void cancelAllDownloads()
    {
        int videosNum = NetWorkUtils.scenesSize;
        for (int i = 0; i < videosNum; i++)
        {
            // Row ids run 1 to scenesSize, while tags run 0 to scenesSize - 1, matching the
            // urlIndex = position - 1 used when starting a download.
            int id = i + 1;
            String state = PreferenceManager.getDefaultSharedPreferences(context).getString("scenes_" + id, null);
            // Null and downloading are handled the same way; only rows marked downloaded keep
            // their state.
            if (state == null)
            {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + id, null).apply();
                OkGo.getInstance().cancelTag(i);
            }
            else if (state != null && state.equals("downloading"))
            {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scenes_" + id, null).apply();
                OkGo.getInstance().cancelTag(i);
            }
        }
        // Only the dialog in the field is reachable; dismissing it also runs its dismiss listener.
        if (dialog != null)
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps a reference to one of the given lists, chosen by forceRefresh, and rebinds so new taps
     * use it.
     */
    public void setDownloadUrls(ArrayList<String> cnUrls, ArrayList<String> usUrls)
    {
        if (NetWorkUtils.forceRefresh)
        {
            downloadUrls = cnUrls;
        }
        else
        {
            downloadUrls = usUrls;
        }
        notifyDataSetChanged();
    }


    /**
     * Inner holder for one row, filled once in createEffectHolder and reused across binds.
     */
    class EffectHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbImage;
        public FrameLayout root;
        public FrameLayout imgPanel;
        public ImageView downloadIcon;
        /**
         * Spinner shown while a row is downloading; bind and the callbacks always call start or
         * stop together with its visibility change.
         */
        public RotateLoading progressBar;
        public TextView downloadProgress;
        /**
         * Red-point badge, hidden whenever a download starts or its state changes.
         */
        public View redPoint;
        public ImageView primeVideo;

        public EffectHolder(View itemView)
        {
            super(itemView);
        }
    }
}
