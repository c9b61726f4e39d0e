/*
 * Shows a fixed list of 29 downloadable effect thumbnails in a RecyclerView and manages each
 * item's download and selection. Per-item state is kept in default SharedPreferences under the key
 * "50109_<id>" as null, "downloading" or "downloaded", where id is the adapter position plus 12.
 * bindEffectHolder checks that key against whether cacheDir/50109_<id> exists before drawing the
 * spinner or download icon. A click either hands a downloaded effect to the registered
 * OnEffectChangeListener as an EffectOnLineItem, or opens showDownloadDialog, whose OkGo callbacks
 * handle success, failure, slow downloads and cancellation. After a failure or a slow download,
 * currentUrls switches between the two encrypted URL arrays for later attempts.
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

/**
 * Item count, thumbnails and download URLs come from three parallel arrays indexed by adapter
 * position. Adding an effect means extending all three in the same order.
 */
public class OnlineEffectAdapter extends RecyclerView.Adapter {


    /**
     * Can be null; bindEffectHolder then falls back to CameraPreviewActivity.getInstance() before
     * any preference or toast call.
     */
    private Context context;
    /**
     * Holds the most recently created download dialog. The download callbacks and
     * resetDownloadStates read this field rather than a per-download copy.
     */
    private Dialog downloadDialog;
    /**
     * Decides, when a download ends, whether the dialog is dismissed or primeBanner is swapped for
     * downloadLayout. showDownloadDialog resets it to false for each new dialog.
     */
    private boolean hasNativeAd = false;

    /**
     * Holds 29 entries, so getItemCount is 29. Position 0 shows sticker_50109_12 and position 28
     * shows sticker_50109_40, the same number that id = position + 12 gives.
     */
    private int[] thumbnailResIds = {R.drawable.sticker_50109_12, R.drawable.sticker_50109_13, R.drawable.sticker_50109_14
            , R.drawable.sticker_50109_15, R.drawable.sticker_50109_16, R.drawable.sticker_50109_17, R.drawable.sticker_50109_18
            , R.drawable.sticker_50109_19, R.drawable.sticker_50109_20, R.drawable.sticker_50109_21, R.drawable.sticker_50109_22
            , R.drawable.sticker_50109_23, R.drawable.sticker_50109_24, R.drawable.sticker_50109_25, R.drawable.sticker_50109_26
            , R.drawable.sticker_50109_27, R.drawable.sticker_50109_28, R.drawable.sticker_50109_29, R.drawable.sticker_50109_30
            , R.drawable.sticker_50109_31, R.drawable.sticker_50109_32, R.drawable.sticker_50109_33, R.drawable.sticker_50109_34
            , R.drawable.sticker_50109_35, R.drawable.sticker_50109_36, R.drawable.sticker_50109_37, R.drawable.sticker_50109_38
            , R.drawable.sticker_50109_39, R.drawable.sticker_50109_40};

    /**
     * Directory that holds one subfolder per downloaded effect, named "50109_<id>". Whether that
     * folder exists decides if an item counts as downloaded.
     */
    private File cacheDir;
    /**
     * -1 means no item is highlighted. It is set on a click or a successful download, cleared by
     * clearSelection, and read on every bind.
     */
    public int selectedPosition = -1;
    private OnEffectChangeListener effectChangeListener;

    /**
     * Defers to the default type, so every item uses the single layout that createEffectHolder
     * inflates, whatever viewType is.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    /**
     * Inflates with attachToRoot false because RecyclerView attaches the view itself. The
     * sub-views are looked up once here and cached on the holder, so binds do not search the view
     * tree again.
     */
    public EffectHolder createEffectHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.online_effect_item_layout, parent, false);

        EffectHolder holder = new EffectHolder(view);

        holder.thumbImage = (ImageView) view.findViewById(R.id.effect_thumb_image);
        holder.rootLayout = (FrameLayout) view.findViewById(R.id.effect_root);
        holder.imagePanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);

        holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView) view.findViewById(R.id.download_progress);

        holder.primeVideo = (ImageView) view.findViewById(R.id.prime_video);

        return holder;
    }

    /**
     * Encrypted entries that are passed through SecretUtils.decrypt only when a request is built.
     * Entry i belongs to thumbnailResIds[i], and there are 29, matching the thumbnail count.
     */
    private String[] cnDownloadUrls = {"Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3k2Ak7QqGyxTQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nLCdTWqqAh4g==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nAdV5f3yhtRw==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3ka87LhSIiKow==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3mNJ1/Eb0nApw==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3kQOqMnDjSlyw==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nmo/ts38lHcw==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3kQdHTYHupq6g==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3lKpjdA/29oGA==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3l7b3+3iz+grw==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3ljTyEy2kGMjg==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3m/Ic2O9ilE2Q==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3lHx5gDCo5alQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nrCFYjj5Y52w==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3lfmZlIR07oPg==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3mb6ivO8K6aSg==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3lmYSQWr3yw8A==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3mbKHwEit/qmQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3lsQuQ6CCXDng==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3kjhlb7OykM/g==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3mNlTeTGBbHaQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3ndembF+hEAug==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3l+wqXPgnCqag==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nYJ1jeH6BjTA==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3m6OEqeDLGo4Q==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3naJntbOqGbHQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3kfOswo1MJAqQ==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nSN8lywwYbIA==",
            "Exc3HNWXe3n91gtHZYKZk6juUs/amsXUi/uFJ4jUayVfqMUQC+TE0PBhWFGZ6qtM4m0XSncPL3nCmR+GrhwXZg==",};


    /**
     * The second URL set, with the same indexing and length as cnDownloadUrls. The failure and
     * slow-download paths switch currentUrls to one of the two arrays.
     */
    private String[] usDownloadUrls = {"g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEM4hk0GsXl1yQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEOPdhWArAnIZQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEM0Xhid8B3FCw==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEOpNMlqjXCflQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEO2jEAdbE6GZA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEP2KmDSzup2TQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEP9ySYScQc4hw==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPKNypF8LG+aQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPHaYcgcXQRbg==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEM1PeP0xmvNsQ==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPsY/Hxfz/n5g==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEP0TphyywwrGw==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPz5c7V9RD8TA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcENgAJSx6V3c7w==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEMD/nzvgllCZA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEMg2zigmlaLQw==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcENEJgdTJ93KLA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcENPGjmztIACGA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEO5sFYi6n6duA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPlEGB22QjNGg==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEOdeHyuLjUzEw==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcENPX9zKgVTDhg==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPP0TqRByUQCA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPwDs615gcylA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEMxxcK7Ii4AoA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcEPWdQZntp73Pg==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcENsSUwSI9fbOA==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcENutVrkPa1ENg==",
            "g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNQbLxVdm8oQMX+N701x9q0e6NRykrJ+q6MPrTzwOUcENSTTrXgeIq5Q==",
    };

    /**
     * Refers to one of the two URL arrays, not a copy. It is chosen in the constructor from
     * NetWorkUtils.forceRefresh and reassigned after a failed or slow download.
     */
    private String[] currentUrls;


    public OnlineEffectAdapter(Context context) {
        this.context = context;
        this.cacheDir = new File(DemoConstants.getOnlineEffectDir());

        // forceRefresh true starts with cnDownloadUrls; otherwise usDownloadUrls is used.
        if (NetWorkUtils.forceRefresh) {
            currentUrls = cnDownloadUrls;
        } else {
            currentUrls = usDownloadUrls;
        }
    }


    /**
     * Any exception thrown while binding is caught by the outer try and ignored, leaving the
     * holder as far as it was drawn.
     */
    public void bindEffectHolder(final OnlineEffectAdapter.EffectHolder holder, final int position) {

        try {
            if (context == null) {
                context = CameraPreviewActivity.getInstance();
            }

            holder.thumbImage.setBackgroundResource(thumbnailResIds[position]);

            // The background must also be cleared in the else branch, because recycled holders
            // keep the highlight of the item they last showed.
            if (position == selectedPosition) {
                holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
            } else {
                holder.imagePanel.setBackgroundResource(0);
            }

            holder.primeVideo.setVisibility(View.GONE);

            // Position 0 gives id 12 and key "50109_12"; position 28 gives id 40 and key
            // "50109_40".
            final int id = position + 12;

            File file = new File(cacheDir + File.separator + "50109_" + id);
            // An existing folder always wins and marks the item "downloaded". A missing folder
            // resets the key to null unless it reads "downloading", so a stale "downloaded" is
            // cleared while an in-flight download keeps its spinner across rebinds.
            if (file.exists() && file.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, "downloaded").apply();
            } else if (!"downloading".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("50109_" + id, null))) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, null).apply();
            }


            // Maps the checked state onto the item: a spinner for "downloading", nothing for
            // "downloaded", and the download icon for null or any other value.
            String download_status = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("50109_" + id, null);
            if (download_status != null && download_status.equals("downloading")) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.start();
                holder.downloadIcon.setVisibility(View.GONE);
            } else if (download_status != null && download_status.equals("downloaded")) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }

            // Reads the preference again at click time, because the state may have changed since
            // this holder was bound.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String download_status = PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("50109_" + id, null);
                    File cacheDownloadPath = new File(cacheDir + File.separator + "50109_" + id);
                    // The folder is checked again, since it can be removed after the key was
                    // written.
                    if (download_status != null && download_status.equals("downloaded")) {
                        if (cacheDownloadPath.exists() && cacheDownloadPath.isDirectory()) {
                            selectedPosition = position;
                            HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem(
                                    "50109_" + id, 3, cacheDownloadPath.getPath(),
                                    "50109_" + id, "effect");

                            if (effectChangeListener != null) {
                                effectChangeListener.onEffectItemSelected(item);
                            }
                            // Redraws every item so the previously selected one loses its
                            // highlight and the new one gains it.
                            OnlineEffectAdapter.this.notifyDataSetChanged();
                        } else {
                            // The item was marked downloaded but its folder is gone. Clearing the
                            // key lets the next click download it again, and clearSelection
                            // removes any highlight.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, null).apply();
                            clearSelection();
                        }
                    } else {
                        if (NetWorkUtils.isNetworkAvailable(context)) {
                            // Only a null state starts a download. Clicks while the state is
                            // "downloading" do nothing, so one item cannot start two requests.
                            if (download_status == null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);

                                // The state is written before the dialog opens, so rebinds during
                                // the request keep showing the spinner.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, "downloading").apply();
                                showDownloadDialog(holder, position, id);
                                // Paired with the "start_sleep_timer" broadcast in the dialog's
                                // dismiss listener, so every dismissal of this dialog sends it
                                // once the download ends or is abandoned.
                                context.sendBroadcast(new Intent("stop_sleep_timer"));
                            }
                        } else {
                            try {
                                ToastCompat.makeText(context, "No network", Toast.LENGTH_SHORT).show();
                            } catch (Exception er) {
                            }
                        }
                    }
                }
            });


        } catch (Exception e) {

        }

    }


    /**
     * Builds the progress dialog and starts the request for one item. Any dismissal runs the
     * dismiss listener below, which resets the item to null and sends "start_sleep_timer".
     */
    private void showDownloadDialog(final EffectHolder holder, final int position, final int id) {

        // Start time for the duration check in the progress callback.
        final long startTime = System.currentTimeMillis();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        View dialogView = View.inflate(context, R.layout.dialog_download, null);

        final ImageView closeAd = (ImageView) dialogView.findViewById(R.id.close_ad);
        final ImageView logo = (ImageView) dialogView.findViewById(R.id.logo);
        final FrameLayout close = (FrameLayout) dialogView.findViewById(R.id.close);
        final TextView content = (TextView) dialogView.findViewById(R.id.content);
        final NumberProgressBar numberProgressBar = (NumberProgressBar) dialogView.findViewById(R.id.number_bar);
        final LinearLayout adLayout = (LinearLayout) dialogView.findViewById(R.id.ad_layout);
        final FrameLayout frameLayout = (FrameLayout) dialogView.findViewById(R.id.frame_ad_layout);
        final View divider = dialogView.findViewById(R.id.divider);

        final FrameLayout primeBanner = (FrameLayout) dialogView.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = (RelativeLayout) dialogView.findViewById(R.id.download_layout);

        builder.setView(dialogView);

        downloadDialog = builder.create();
        // The back key can dismiss the dialog but a touch outside it cannot; both the back key and
        // the buttons lead to the same dismiss listener.
        downloadDialog.setCancelable(true);
        downloadDialog.setCanceledOnTouchOutside(false);

        logo.setImageResource(thumbnailResIds[position]);

        // Starts with the ad views hidden and only the close button visible.
        closeAd.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        close.setVisibility(View.VISIBLE);

        hasNativeAd = false;

        // The URL is decrypted from whichever array currentUrls refers to at this moment. The
        // request is tagged with position, the same value later passed to OkGo.a().a(position) in
        // the close, dismiss, failure and reset paths.
        GetRequest request = (GetRequest) OkGo.a(SecretUtils.decrypt(currentUrls[position]))
                .tag(position);

        // The archive is written to the public Downloads directory under "camera" as
        // "50109_<id>.zip", for example "50109_12.zip" for position 0.
        request.execute(new FileCallback(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + File.separator + "camera", "50109_" + id + ".zip") {

            @Override
            public void a(Response<File> fileResponse) {
                // The branch runs only when c() on the response returns true; otherwise this
                // callback does nothing.
                if (fileResponse.c()) {

                    // With hasNativeAd false the dialog is dismissed, and its dismiss listener
                    // clears the key and shows the download icon. The later "downloaded" write and
                    // the folder check in bindEffectHolder make sure the item still ends up shown
                    // as downloaded.
                    if (!hasNativeAd) {
                        downloadDialog.dismiss();
                    } else {
                        primeBanner.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.VISIBLE);
                    }

                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.stop();
                    // The archive is handed to HardCodeHelper.copyLocalFile with the name
                    // "50109_<id>". The code below then treats cacheDir/50109_<id> as the effect
                    // folder and deletes the zip.
                    HardCodeHelper.copyLocalFile(context, fileResponse.d().getAbsolutePath(), "50109_" + id);

                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, "downloaded").apply();
                    File zip = fileResponse.d();
                    if (zip != null && zip.exists()) {
                        zip.delete();
                    }

                    // Marks that the last download succeeded, so a later slow download does not
                    // show the "server busy" toast until another failure or slow download sets the
                    // flag again.
                    NetWorkUtils.networkChecked = false;

                    final File cacheDownloadPath = new File(cacheDir + File.separator + "50109_" + id);
                    // A finished download is selected at once and passed to the listener, the same
                    // way a click on a downloaded item is.
                    selectedPosition = position;
                    HardCodeData.EffectOnLineItem item = new HardCodeData.EffectOnLineItem(
                            "50109_" + id, 3, cacheDownloadPath.getPath(),
                            "50109_" + id, "effect");
                    if (effectChangeListener != null) {
                        effectChangeListener.onEffectItemSelected(item);
                    }
                    OnlineEffectAdapter.this.notifyDataSetChanged();
                }
            }


            // Undoes the download: it hides the spinner, shows the icon, clears the key so a new
            // click can retry, and deletes any partial zip.
            @Override
            public void b(Response<File> response) {
                super.b(response);

                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);

                if (!hasNativeAd) {
                    downloadDialog.dismiss();
                }

                // The dialog text changes to the error string; it stays visible only when
                // hasNativeAd kept the dialog open.
                content.setText(context.getResources().getString(R.string.error));
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, null).apply();

                File zip = response.d();
                if (zip != null && zip.exists()) {
                    zip.delete();
                }

                // The event name depends on forceRefresh and on whether the active entry carries
                // the prefix shared by every cnDownloadUrls entry. NetWorkUtils.serverMessage is
                // attached as the event value.
                if (NetWorkUtils.forceRefresh && currentUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                    MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para",
                            NetWorkUtils.serverMessage);
                } else {
                    MobclickAgent.onEvent(context, "download_from_us_server_timeout_para",
                            NetWorkUtils.serverMessage);
                }

                // The next array depends on forceRefresh, not on the array just used. With
                // forceRefresh true, every failure leaves currentUrls on usDownloadUrls; with it
                // false, every failure leaves it on cnDownloadUrls.
                if (NetWorkUtils.forceRefresh) {
                    currentUrls = usDownloadUrls;
                } else {
                    currentUrls = cnDownloadUrls;
                }

                // Records that a download failed or was slow; a slow download checks this flag
                // before showing the "server busy" toast.
                NetWorkUtils.networkChecked = true;

                OnlineEffectAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void a(Progress progress) {
                super.a(progress);
                // Rounded percentage, for example 3,000,000 of 12,000,000 bytes gives 25.
                int value = Math.round(progress.currentSize * 1.0f / progress.totalSize * 1.0f * 100);
                numberProgressBar.setProgress(value);

                // The timing check runs once, when the byte count reaches the total.
                if (progress.currentSize == progress.totalSize) {

                    content.setText(context.getResources().getString(R.string.downloaded));

                    long endTime = System.currentTimeMillis();
                    // Whole seconds, truncated: 45,500 ms gives 45, which is over 30, so the event
                    // is sent with the value "31" and the URL set is switched. 12,900 ms gives 12
                    // and is sent as "12".
                    long spend = (endTime - startTime) / 1000;
                    if (spend <= 30) {
                        MobclickAgent.onEvent(context, "download_time_live_sticker_para", String.valueOf(spend));
                    } else {
                        MobclickAgent.onEvent(context, "download_time_live_sticker_para", "31");
                        // The "server busy" toast appears only when the previous download had
                        // already failed or been slow.
                        if (NetWorkUtils.networkChecked) {

                            try {
                                ToastCompat.makeText(context, "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                            } catch (Exception er) {
                            }
                        }

                        if (NetWorkUtils.forceRefresh && currentUrls[position].contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                            MobclickAgent.onEvent(context, "download_from_cn_server_timeout_para",
                                    NetWorkUtils.serverMessage);
                        } else {
                            MobclickAgent.onEvent(context, "download_from_us_server_timeout_para",
                                    NetWorkUtils.serverMessage);
                        }

                        if (NetWorkUtils.forceRefresh) {
                            currentUrls = usDownloadUrls;
                        } else {
                            currentUrls = cnDownloadUrls;
                        }

                        NetWorkUtils.networkChecked = true;
                    }
                }
            }
        });

        // Cancels the item: it dismisses the dialog, passes the tag to OkGo.a().a(position),
        // restores the download icon and clears the key. The key is written again by the dismiss
        // listener as well.
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadDialog.dismiss();
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);

                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, null).apply();

                OnlineEffectAdapter.this.notifyDataSetChanged();

                // The event is sent only when the dialog was in the ad state.
                if (hasNativeAd) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                }
            }
        });

        // Same cancel steps as closeAd; this is the button that is visible by default.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadDialog.dismiss();
                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);

                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, null).apply();

                OnlineEffectAdapter.this.notifyDataSetChanged();

                if (hasNativeAd) {
                    MobclickAgent.onEvent(context, "close_native_ad");
                }
            }
        });

        // Only dismisses the dialog; the dismiss listener handles the rest.
        primeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });


        // Runs for every way the dialog closes, including the dismiss after a successful download.
        // It therefore clears the key, and bindEffectHolder restores "downloaded" from the
        // existing folder on the rebind.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);

                OkGo.a().a(position);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + id, null).apply();

                OnlineEffectAdapter.this.notifyDataSetChanged();

                context.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });


        // Width and gravity are set after show(). Any exception from showing or sizing the dialog
        // is caught and ignored, and no download state is changed.
        try {
            downloadDialog.show();
            WindowManager.LayoutParams layoutParams = downloadDialog.getWindow().getAttributes();
            // 326 dp converted to pixels for this screen and rounded, with the height wrapping the
            // content.
            layoutParams.width = Math.round(DensityUtil.dpToPx(context, 326.0f));
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            downloadDialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an EffectHolder.
        bindEffectHolder((EffectHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEffectHolder(parent, viewType);

    }

    @Override
    public int getItemCount() {
        // The thumbnail array is the single source of the item count, so a position is always a
        // valid index into it and into the URL arrays.
        return thumbnailResIds.length;
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.effectChangeListener = listener;
    }

    /**
     * Also redraws all items so the old highlight is removed.
     */
    public void clearSelection() {
        selectedPosition = -1;
        this.notifyDataSetChanged();
    }


    /**
     * Receives the effect chosen by a click or by a finished download; it is called only when a
     * listener was set.
     */
    public interface OnEffectChangeListener {
        void onEffectItemSelected(HardCodeData.EffectOnLineItem effect);
    }


    /**
     * Holds views cached once by createEffectHolder. downloadProgress is looked up there but not
     * used by bindEffectHolder.
     */
    class EffectHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;

        public FrameLayout rootLayout;
        public FrameLayout imagePanel;

        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public ImageView primeVideo;

        public EffectHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Resets every item that is not marked "downloaded": it clears its key and passes its position
     * to OkGo.a().a(i), the same tag the request used. Downloaded items are left unchanged.
     */
    public void resetDownloadStates() {
        int len = thumbnailResIds.length;
        for (int i = 0; i < len; i++) {
            // Uses the same offset as bindEffectHolder, so i = 0 reads "50109_12".
            int bgIndex = i + 12;
            String download_status = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("50109_" + bgIndex, null);
            if (download_status == null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + bgIndex, null).apply();
                OkGo.a().a(i);
            } else if (download_status != null && download_status.equals("downloading")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("50109_" + bgIndex, null).apply();
                OkGo.a().a(i);
            }
        }

        // Dismissing the open dialog also runs its dismiss listener, which clears that item's key
        // and sends "start_sleep_timer".
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }

        // Redraws all items so spinners and icons reflect the reset keys.
        OnlineEffectAdapter.this.notifyDataSetChanged();

    }


}
