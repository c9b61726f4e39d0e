/*
 * Shows downloadable camera effects in a RecyclerView, each row driven by three parallel lists
 * (download URLs, thumbnail URLs, effect names) that are used only when their size equals
 * NetWorkUtils.newSize. Each effect's state is kept in default SharedPreferences under its name,
 * as "downloading", "downloaded" or no value, and each bind re-derives it from the effect folder
 * on disk. Tapping an idle row marks it downloading, opens a progress dialog and starts a file
 * download. On completion the zip goes to HardCodeHelper.copyLocalFile, the row becomes selected
 * and the listener receives an EffectOnLineItem. Closing, dismissing or failing resets the row and
 * key, and slow or failed downloads swap the URL list for one held in NetWorkUtils.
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

public class OnlineNewEffectAdapter extends RecyclerView.Adapter {
    /**
     * Folder whose per-effect subdirectories count as installed effects; a subfolder named after
     * the effect is what bind and click treat as downloaded.
     */
    private File effectsDir;
    private Context context;
    /**
     * Holds only the most recently opened download dialog; showDownloadDialog overwrites it, and
     * cancelDownloads dismisses whichever one is stored here.
     */
    private Dialog dialog;
    /**
     * Decides whether the completion and failure paths dismiss the dialog or swap its banner for
     * the download layout; each assignment in this class sets it to false before the request
     * starts.
     */
    private boolean nativeAdShown = false;
    /**
     * Encrypted download URLs, one per position; decrypted just before each request and also the
     * source of effect names in setEffectList.
     */
    private ArrayList<String> downloadUrls = new ArrayList();
    private ArrayList<String> thumbnailUrls = new ArrayList();
    private ArrayList<String> effectNames = new ArrayList();
    private OnlineNewEffectAdapter.OnEffectChangeListener effectChangeListener;
    /**
     * Position drawn with the selected background, or -1 for none; written directly by the click
     * and completion paths as well as by the setters.
     */
    public int selectedPosition = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createEffectHolder is the only holder factory and returns an
        // EffectHolder.
        this.bindEffectItem((OnlineNewEffectAdapter.EffectHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createEffectHolder(parent, viewType);
    }

    /**
     * The effects folder is fixed at construction, while the three lists stay empty until
     * setEffectList fills them.
     */
    public OnlineNewEffectAdapter(Context context) {
        this.context = context;
        this.effectsDir = new File(DemoConstants.getOnlineEffectDir());
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, so the default value is returned.
        return super.getItemViewType(position);
    }

    /**
     * Inflates the row layout without attaching it and caches its child views on the holder, so
     * binding never repeats the lookups.
     */
    public OnlineNewEffectAdapter.EffectHolder createEffectHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.online_effect_item_layout,
                parent, false);
        OnlineNewEffectAdapter.EffectHolder effectHolder = new OnlineNewEffectAdapter.EffectHolder(itemView);
        effectHolder.thumbImage = itemView.findViewById(R.id.effect_thumb_image);
        effectHolder.rootLayout = itemView.findViewById(R.id.effect_root);
        effectHolder.imagePanel = itemView.findViewById(R.id.effect_img_panel);
        effectHolder.downloadIcon = itemView.findViewById(R.id.download_icon);
        effectHolder.progressBar = itemView.findViewById(R.id.progress_bar);
        effectHolder.progressText = itemView.findViewById(R.id.download_progress);
        effectHolder.redPoint = itemView.findViewById(R.id.red_point);
        effectHolder.primeVideoIcon = itemView.findViewById(R.id.prime_video);
        return effectHolder;
    }

    /**
     * Brings one row in line with the lists and preferences, then installs its click handler. When
     * effectNames does not match newSize the state block is skipped, so the icons keep whatever
     * visibility the recycled holder had.
     */
    public void bindEffectItem(final OnlineNewEffectAdapter.EffectHolder holder, final int position) {
        // A null context falls back to the preview activity instance, which the Glide and
        // preference calls below need.
        if (this.context == null) {
            this.context = CameraPreviewActivity.getInstance();
        }

        String name;
        // Red point keys are numbered from 1: position 0 reads "new_red_point_1", position 2 reads
        // "new_red_point_3".
        int index = position + 1;
        String red_point;
        if (this.thumbnailUrls.size() == NetWorkUtils.newSize) {
            try {
                Glide.with(this.context)
                        .load(this.thumbnailUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile)
                        .thumbnail(0.2F)
                        .into(holder.thumbImage);
            } catch (Exception ignored) {
            }

            // The video icon is hidden only in this branch; with the placeholder image it keeps
            // its previous visibility.
            holder.primeVideoIcon.setVisibility(View.GONE);
        } else {
            holder.thumbImage.setImageResource(R.drawable.ic_smile);
        }

        // Only one row carries the selected background; resource 0 clears a background left over
        // on a recycled holder.
        if (position == this.selectedPosition) {
            holder.imagePanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imagePanel.setBackgroundResource(0);
        }

        // The folder on disk decides the state on every bind. An existing directory stores
        // "downloaded". Otherwise the key is removed unless it holds "downloading", because
        // putString with null acts as remove. The value read back below is therefore the current one.
        if (this.effectNames.size() == NetWorkUtils.newSize) {
            name = (String) this.effectNames.get(position);
            File file = new File(this.effectsDir + File.separator + name);
            if (file.exists() && file.isDirectory()) {
                PreferenceManager.getDefaultSharedPreferences(this.context)
                        .edit()
                        .putString(name, "downloaded")
                        .apply();
            } else if (!"downloading".equals(PreferenceManager.getDefaultSharedPreferences(this.context)
                    .getString(name, null))) {
                PreferenceManager.getDefaultSharedPreferences(this.context)
                        .edit()
                        .putString(name, (String) null)
                        .apply();
            }

            red_point = PreferenceManager.getDefaultSharedPreferences(this.context)
                    .getString(name, (String) null);
            // A stored value other than the two known strings leaves the row views untouched.
            if (red_point != null) {
                if (red_point.equals("downloaded")) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.redPoint.setVisibility(View.GONE);
                } else if (red_point.equals("downloading")) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.start();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.redPoint.setVisibility(View.GONE);
                }
            } else {
                // No key means idle, so the download icon shows, and the red point appears only
                // for the first newRedPointCount positions not yet tapped. With a count of 3,
                // positions 0 to 2 show it until a tap stores "clear" under their key.
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                if (NetWorkUtils.newRedPointCount != 0) {
                    if (position < NetWorkUtils.newRedPointCount) {
                        String clearPoint = PreferenceManager.getDefaultSharedPreferences(this.context)
                                .getString("new_red_point_" + index, "");
                        if (clearPoint.equals("clear")) {
                            holder.redPoint.setVisibility(View.GONE);
                        } else {
                            holder.redPoint.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // The listener captures this bind's position and holder, so it acts on the row as it was
        // when bound.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnlineNewEffectAdapter.this.effectNames.size() == NetWorkUtils.newSize) {
                    String name = (String) OnlineNewEffectAdapter.this.effectNames.get(position);
                    String state = PreferenceManager.getDefaultSharedPreferences(OnlineNewEffectAdapter.this.context)
                            .getString(name, null);
                    File file = new File(OnlineNewEffectAdapter.this.effectsDir + File.separator + name);
                    // A "downloaded" key is trusted only while its folder still exists; a missing
                    // folder drops the selection and clears the key so the next tap can download
                    // again.
                    if (state != null && state.equals("downloaded")) {
                        if (file.exists() && file.isDirectory()) {
                            OnlineNewEffectAdapter.this.selectedPosition = position;
                            HardCodeData.EffectOnLineItem red_point = new HardCodeData.EffectOnLineItem(name, 3, file.getPath(), name, "effect");
                            if (OnlineNewEffectAdapter.this.effectChangeListener != null) {
                                OnlineNewEffectAdapter.this.effectChangeListener.onEffectChanged(red_point);
                            }

                            // Rebinds every row so the previously selected one loses its
                            // highlight.
                            OnlineNewEffectAdapter.this.notifyDataSetChanged();
                        } else {
                            OnlineNewEffectAdapter.this.clearSelection();
                            PreferenceManager.getDefaultSharedPreferences(OnlineNewEffectAdapter.this.context)
                                    .edit()
                                    .putString(name, (String) null)
                                    .apply();
                        }
                    } else {
                        if (NetWorkUtils.isNetworkAvailable(OnlineNewEffectAdapter.this.context)) {
                            // Only an idle row starts a download; a tap on a row already
                            // "downloading" does nothing.
                            if (state == null) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.start();
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.redPoint.setVisibility(View.GONE);
                                // The key is written before the dialog opens, so a rebind during
                                // the download keeps the spinner rather than showing the icon
                                // again.
                                PreferenceManager.getDefaultSharedPreferences(OnlineNewEffectAdapter.this.context)
                                        .edit()
                                        .putString(name, "downloading")
                                        .apply();
                                OnlineNewEffectAdapter.this.showDownloadDialog(holder, position, name);
                                // Paired with the "start_sleep_timer" broadcast sent when the
                                // dialog is dismissed.
                                OnlineNewEffectAdapter.this.context.sendBroadcast(new Intent("stop_sleep_timer"));
                                // Tapping one of the first newRedPointCount rows stores "clear"
                                // under its 1-based key, hiding its red point on later binds even
                                // if this download fails.
                                if (NetWorkUtils.newRedPointCount != 0) {
                                    if (position < NetWorkUtils.newRedPointCount) {
                                        PreferenceManager.getDefaultSharedPreferences(OnlineNewEffectAdapter.this.context)
                                                .edit()
                                                .putString("new_red_point_" + index, "clear")
                                                .apply();
                                    }
                                }
                            }
                        } else {
                            try {
                                ToastCompat.makeText(OnlineNewEffectAdapter.this.context, "No network", Toast.LENGTH_SHORT)
                                        .show();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds and shows the progress dialog for one effect and, when a URL exists for the position,
     * starts its download. The callbacks update both the dialog views and the row holder captured
     * here, and every closing path resets the row, the preference key and the request tagged with
     * this position.
     */
    private void showDownloadDialog(final OnlineNewEffectAdapter.EffectHolder holder, final int position, final String name) {
        // Start of the interval reported by the download-duration analytics event when the file
        // completes.
        long startTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.DialogTheme);
        View view = View.inflate(this.context, R.layout.dialog_download, (ViewGroup) null);
        final ImageView closeAd = view.findViewById(R.id.close_ad);
        final ImageView logo = view.findViewById(R.id.logo);
        final FrameLayout closeLayout = view.findViewById(R.id.close);
        final TextView contentText = view.findViewById(R.id.content);
        final NumberProgressBar numberBar = view.findViewById(R.id.number_bar);
        LinearLayout ad_layout = view.findViewById(R.id.ad_layout);
        final FrameLayout frameAdLayout = view.findViewById(R.id.frame_ad_layout);
        final View divider = view.findViewById(R.id.divider);
        final FrameLayout primeBanner = view.findViewById(R.id.prime_banner);
        final RelativeLayout downloadLayout = view.findViewById(R.id.download_layout);
        builder.setView(view);
        this.dialog = builder.create();
        // Back press can close it while a touch outside cannot; either way the dismiss listener
        // set further down runs.
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        if (this.thumbnailUrls.size() == NetWorkUtils.newSize) {
            try {
                Glide.with(this.context)
                        .load(this.thumbnailUrls.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.ic_smile)
                        .error(R.drawable.ic_smile)
                        .thumbnail(0.2F)
                        .into(logo);
            } catch (Exception ignored) {
            }
        } else {
            logo.setImageResource(R.drawable.ic_smile);
        }

        // Without a URL for this position the dialog still opens with its close button, but no
        // request is made and the row keeps its spinner until closed.
        if (this.downloadUrls.size() > 0 && this.downloadUrls.size() > position) {
            closeAd.setVisibility(View.GONE);
            frameAdLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
            this.nativeAdShown = false;
            // The download is tagged with its position so it can be cancelled later
            ((GetRequest) ((GetRequest) OkGo.a(SecretUtils.decrypt((String) this.downloadUrls.get(position)))
                    .tag(position))).execute(new FileCallback(this.getDownloadBaseDir()
                    .getAbsolutePath() + File.separator + "camera", name + ".zip") {
                // Receives the finished response for the file written to
                // getDownloadBaseDir()/camera as the effect name plus ".zip", such as "neon.zip"
                // for "neon"; all work here, including the switch to "downloaded", happens only
                // when response.c() is true.
                @Override
                public void a(Response<File> response) {
                    if (response.c()) {
                        if (!OnlineNewEffectAdapter.this.nativeAdShown) {
                            OnlineNewEffectAdapter.this.dialog.dismiss();
                        } else {
                            primeBanner.setVisibility(View.GONE);
                            downloadLayout.setVisibility(View.VISIBLE);
                        }

                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.stop();
                        holder.downloadIcon.setVisibility(View.GONE);
                        // The zip is handed to HardCodeHelper.copyLocalFile under the effect name
                        // before the key is set, and deleted right after.
                        HardCodeHelper.copyLocalFile(OnlineNewEffectAdapter.this.context, ((File) response.d()).getAbsolutePath(), name);
                        PreferenceManager.getDefaultSharedPreferences(OnlineNewEffectAdapter.this.context)
                                .edit()
                                .putString(name, "downloaded")
                                .apply();
                        File e = (File) response.d();
                        if (e != null && e.exists()) {
                            e.delete();
                        }

                        // Clearing networkChecked means a later slow download shows no busy-server
                        // toast until another failure or slow download sets it again.
                        NetWorkUtils.networkChecked = false;
                        File file = new File(OnlineNewEffectAdapter.this.effectsDir + File.separator + name);
                        // A finished download selects the effect at once and hands it to the
                        // listener, the same as tapping a downloaded row.
                        OnlineNewEffectAdapter.this.selectedPosition = position;
                        HardCodeData.EffectOnLineItem onLineItem = new HardCodeData.EffectOnLineItem(name, 3, file.getPath(), name, "effect");
                        if (OnlineNewEffectAdapter.this.effectChangeListener != null) {
                            OnlineNewEffectAdapter.this.effectChangeListener.onEffectChanged(onLineItem);
                        }

                        OnlineNewEffectAdapter.this.notifyDataSetChanged();
                    }

                }

                // Handles a failed request: resets the row to idle, deletes any partial file, logs
                // a timeout event and switches the URL list before rebinding.
                public void b(Response<File> response) {
                    super.b(response);
                    primeBanner.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    if (!OnlineNewEffectAdapter.this.nativeAdShown) {
                        OnlineNewEffectAdapter.this.dialog.dismiss();
                    }

                    contentText.setText(OnlineNewEffectAdapter.this.context.getResources().getString(R.string.error));
                    // Passes the same position that was used as the request tag.
                    OkGo.a().a(Integer.valueOf(position));
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.stop();
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.redPoint.setVisibility(View.GONE);
                    PreferenceManager.getDefaultSharedPreferences(OnlineNewEffectAdapter.this.context)
                            .edit()
                            .putString(name, (String) null)
                            .apply();
                    File file = (File) response.d();
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    // The cn-server event is chosen only when forceRefresh is on and the URL at
                    // this position contains the fixed marker string; every other case is logged
                    // as the us-server event.
                    if (NetWorkUtils.forceRefresh
                            && ((String) OnlineNewEffectAdapter.this.downloadUrls
                            .get(position)).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                        MobclickAgent.onEvent(OnlineNewEffectAdapter.this.context,
                                "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                    } else {
                        MobclickAgent.onEvent(OnlineNewEffectAdapter.this.context,
                                "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                    }

                    // Switch to the alternative server list for the next attempt
                    if (NetWorkUtils.forceRefresh) {
                        // Only downloadUrls is replaced, by reference; effectNames and
                        // thumbnailUrls stay, so positions keep their names and pictures while the
                        // next attempt reads the new list.
                        OnlineNewEffectAdapter.this.downloadUrls = NetWorkUtils.summerCnUrls;
                    } else {
                        OnlineNewEffectAdapter.this.downloadUrls = NetWorkUtils.summerUsUrls;
                    }

                    // Records that a failure happened, which lets the next slow download show the
                    // busy-server toast.
                    NetWorkUtils.networkChecked = true;
                    OnlineNewEffectAdapter.this.notifyDataSetChanged();
                }

                // Mirrors transfer progress as a percentage on the dialog bar; only the update
                // where currentSize reaches totalSize does the timing work.
                public void a(Progress progress) {
                    super.a(progress);
                    // Example: 512 of 2048 bytes gives 0.25 times 100, which is 25, and Math.round
                    // turns 33.4 into 33.
                    int progressval = Math.round(progress.currentSize * 1.0F / progress.totalSize * 1.0F * 100.0F);
                    numberBar.setProgress(progressval);
                    if (progress.currentSize == progress.totalSize) {
                        contentText.setText(OnlineNewEffectAdapter.this.context.getResources().getString(R.string.downloaded));
                        // Whole seconds since the dialog was built; a 12 second download logs
                        // "12", while anything over 30, such as 45, is logged as "31".
                        long show_time = (System.currentTimeMillis() - startTime) / 1000L;
                        if (show_time <= 30L) {
                            MobclickAgent.onEvent(OnlineNewEffectAdapter.this.context,
                                    "download_time_live_sticker_para", String.valueOf(show_time));
                        } else {
                            MobclickAgent.onEvent(OnlineNewEffectAdapter.this.context,
                                    "download_time_live_sticker_para", "31");
                            // The toast appears only if an earlier failure or slow download left
                            // networkChecked true.
                            if (NetWorkUtils.networkChecked) {
                                try {
                                    ToastCompat.makeText(OnlineNewEffectAdapter.this.context,
                                            "The server is busy, please try later", Toast.LENGTH_SHORT).show();
                                } catch (Exception ignored) {
                                }
                            }

                            if (NetWorkUtils.forceRefresh
                                    && ((String) OnlineNewEffectAdapter.this.downloadUrls
                                    .get(position)).contains("Exc3HNWXe3n91gtHZYKZk6juUs")) {
                                MobclickAgent.onEvent(OnlineNewEffectAdapter.this.context,
                                        "download_from_cn_server_timeout_para", NetWorkUtils.serverMessage);
                            } else {
                                MobclickAgent.onEvent(OnlineNewEffectAdapter.this.context,
                                        "download_from_us_server_timeout_para", NetWorkUtils.serverMessage);
                            }

                            // A slow but finished download still moves the next attempt to the
                            // alternative list, the same switch the failure path makes.
                            if (NetWorkUtils.forceRefresh) {
                                OnlineNewEffectAdapter.this.downloadUrls = NetWorkUtils.summerCnUrls;
                            } else {
                                OnlineNewEffectAdapter.this.downloadUrls = NetWorkUtils.summerUsUrls;
                            }

                            NetWorkUtils.networkChecked = true;
                        }

                    }
                }
            });

        } else {
            closeAd.setVisibility(View.GONE);
            frameAdLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
            this.nativeAdShown = false;
        }

        // Closing stops the tagged request, resets the row to idle and clears the key so the next
        // tap starts over; the analytics event fires only while nativeAdShown is true.
        closeAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnlineNewEffectAdapter.this.dialog.dismiss();
                OkGo.a().a(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(OnlineNewEffectAdapter.this.context)
                        .edit()
                        .putString(name, (String) null)
                        .apply();
                OnlineNewEffectAdapter.this.notifyDataSetChanged();
                if (OnlineNewEffectAdapter.this.nativeAdShown) {
                    MobclickAgent.onEvent(OnlineNewEffectAdapter.this.context, "close_native_ad");
                }
            }
        });
        // Same reset as the other close control.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnlineNewEffectAdapter.this.dialog.dismiss();
                OkGo.a().a(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(OnlineNewEffectAdapter.this.context)
                        .edit()
                        .putString(name, null)
                        .apply();
                OnlineNewEffectAdapter.this.notifyDataSetChanged();
                if (OnlineNewEffectAdapter.this.nativeAdShown) {
                    MobclickAgent.onEvent(OnlineNewEffectAdapter.this.context, "close_native_ad");
                }
            }
        });

        // Dismissing alone is enough here, since the dismiss listener performs the reset.
        primeBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Runs for every dismissal, whichever path caused it, including the completion callback,
        // so after a finished download it also sets the row icons and key back to idle; the rebind
        // it triggers restores "downloaded" from the folder on disk.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                primeBanner.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                OkGo.a().a(Integer.valueOf(position));
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.stop();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.redPoint.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(OnlineNewEffectAdapter.this.context)
                        .edit()
                        .putString(name, null)
                        .apply();
                OnlineNewEffectAdapter.this.notifyDataSetChanged();
                // Restarts the sleep timer stopped by the broadcast sent when the download began.
                OnlineNewEffectAdapter.this.context.sendBroadcast(new Intent("start_sleep_timer"));
            }
        });

        // Layout attributes are applied after show(): width fixed at 326 dp converted to pixels,
        // -2 as WRAP_CONTENT height and 17 as Gravity.CENTER. A failure anywhere here, show
        // included, is swallowed.
        try {
            this.dialog.show();
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.width = Math.round(DensityUtil.dpToPx(this.context, 326.0F));
            lp.height = -2;
            lp.gravity = 17;
            this.dialog.getWindow().setAttributes(lp);
        } catch (Exception ignored) {
        }

    }

    /**
     * Prefers the app's external Downloads folder; getExternalFilesDir returns null when shared
     * storage is unavailable, so a Downloads folder inside the internal files directory is used
     * instead.
     */
    private File getDownloadBaseDir() {
        File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(this.context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return dir;
    }

    @Override
    public int getItemCount() {
        // The count comes from NetWorkUtils.newSize, not from the lists, so rows can exist before
        // the lists load; bind then shows placeholders.
        return NetWorkUtils.newSize;
    }

    public void setEffectChangeListener(OnlineNewEffectAdapter.OnEffectChangeListener listener) {
        this.effectChangeListener = listener;
    }

    /**
     * Setting -1 removes every highlight once the rows rebind.
     */
    public void clearSelection() {
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    /**
     * Resets every effect that is not "downloaded": its key is cleared and its index passed as the
     * request tag, matching the tag used when that position was downloaded. This per-effect part
     * runs only when effectNames matches newSize, while the open dialog is dismissed either way,
     * which also fires its dismiss listener.
     */
    public void cancelDownloads() {
        int count = NetWorkUtils.newSize;

        String name;
        String red_point;
        if (this.effectNames.size() == count) {
            for (int i = 0; i < count; ++i) {
                name = (String) this.effectNames.get(i);
                red_point = PreferenceManager.getDefaultSharedPreferences(this.context)
                        .getString(name, null);
                if (red_point == null) {
                    PreferenceManager.getDefaultSharedPreferences(this.context)
                            .edit()
                            .putString(name, (String) null)
                            .apply();
                    OkGo.a().a(Integer.valueOf(i));
                } else if (red_point != null && red_point.equals("downloading")) {
                    PreferenceManager.getDefaultSharedPreferences(this.context)
                            .edit()
                            .putString(name, (String) null)
                            .apply();
                    OkGo.a().a(Integer.valueOf(i));
                }
            }
        }

        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        this.notifyDataSetChanged();
    }

    /**
     * Reloads the lists only when any of them does not match newSize, so a later call with
     * matching lists is ignored. forceRefresh picks the first pair of arguments, otherwise the
     * pair ending in "_pr"; the lists are adopted by reference, not copied.
     */
    public void setEffectList(ArrayList<String> summers, ArrayList<String> summers_pr, ArrayList<String> palies, ArrayList<String> palies_pr) {
        if (this.downloadUrls.size() != NetWorkUtils.newSize
                || this.thumbnailUrls.size() != NetWorkUtils.newSize
                || this.effectNames.size() != NetWorkUtils.newSize) {
            this.effectNames.clear();
            if (NetWorkUtils.forceRefresh) {
                this.downloadUrls = summers;
                this.thumbnailUrls = palies;
            } else {
                this.downloadUrls = summers_pr;
                this.thumbnailUrls = palies_pr;
            }

            // Names are built only when the chosen URL list has exactly newSize entries; otherwise
            // effectNames stays empty and rows show no download state.
            if (this.downloadUrls.size() == NetWorkUtils.newSize) {
                for (int i = 0; i < this.downloadUrls.size(); ++i) {
                    // The effect name is the file name of the decrypted URL without its extension
                    String name = SecretUtils.decrypt(this.downloadUrls
                            .get(i)).toString().trim();
                    // Example: a decrypted URL ending in "/filters/neon.zip" yields "neon". Each
                    // decrypted URL needs a dot after its last separator, or substring throws.
                    name = name.substring(name.lastIndexOf(File.separator) + 1,
                            name.lastIndexOf("."));
                    this.effectNames.add(name);
                }
            }

            this.notifyDataSetChanged();
        }

    }

    /**
     * Its views are filled in by createEffectHolder rather than by the constructor, so a holder is
     * complete only when made there.
     */
    class EffectHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout rootLayout;
        public FrameLayout imagePanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView progressText;
        public View redPoint;
        public ImageView primeVideoIcon;

        public EffectHolder(View view) {
            super(view);
        }
    }

    /**
     * Receives the effect chosen by a tap on a downloaded row or by a finished download, built
     * from the effect name and its folder path.
     */
    public interface OnEffectChangeListener {
        void onEffectChanged(HardCodeData.EffectOnLineItem item);
    }
}
