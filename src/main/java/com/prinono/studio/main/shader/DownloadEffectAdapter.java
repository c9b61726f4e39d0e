/*
 * Lists downloadable effects by name in a RecyclerView and reports taps as online effect items.
 * Position 0 is a fixed delete tile, entries equal to the string "null" show a built-in sticker,
 * and other names load a .png thumbnail through Glide. selectedPosition is shared by the click
 * handlers and the setters and marks the highlighted row; each change calls notifyDataSetChanged
 * so every visible row rebinds. A tap on a named entry builds an EffectOnLineItem that points into
 * the online effect directory and passes it to the registered listener.
 */
package com.prinono.studio.main.shader;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.utils.SecretUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.s9.camera.R;
import com.prinono.studio.main.loading.RotateLoading;
import com.prinono.studio.main.shader.hardcode.DemoConstants;
import com.prinono.studio.main.shader.hardcode.HardCodeData;
import com.prinono.studio.main.ui.CameraPreviewActivity;
import com.prinono.studio.main.util.NetWorkUtils;

import java.io.File;
import java.util.ArrayList;

public class DownloadEffectAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Index 0 is never read for display, because position 0 is always the delete tile, but it
     * still counts toward getItemCount.
     */
    private ArrayList<String> items;

    public DownloadEffectAdapter(Activity ctx, ArrayList<String> items) {
        this.activity = ctx;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * The holder fields are public and are filled in by createEffectHolder right after
     * construction, not in the constructor.
     */
    class EffectHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public FrameLayout root;
        public FrameLayout imgPanel;
        public ImageView downloadIcon;
        public RotateLoading progressBar;
        public TextView downloadProgress;
        public View redPoint;
        public ImageView primeVideo;


        public EffectHolder(final View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEffectHolder(parent, viewType);
    }

    public EffectHolder createEffectHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.online_effect_item_layout, parent, false);
        final EffectHolder holder = new EffectHolder(view);
        holder.thumbImage = (ImageView) view.findViewById(R.id.effect_thumb_image);
        holder.root = (FrameLayout) view.findViewById(R.id.effect_root);
        holder.imgPanel = (FrameLayout) view.findViewById(R.id.effect_img_panel);
        holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        holder.progressBar = (RotateLoading) view.findViewById(R.id.progress_bar);
        holder.downloadProgress = (TextView) view.findViewById(R.id.download_progress);
        holder.redPoint = view.findViewById(R.id.red_point);
        holder.primeVideo = (ImageView) view.findViewById(R.id.prime_video);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffectHolder((EffectHolder) holder, position);
    }

    public void bindEffectHolder(EffectHolder holder, final int position) {
        // When the adapter was built without an activity, it falls back to CameraPreviewActivity's
        // instance, because Glide.with needs one.
        if (activity == null) {
            activity = CameraPreviewActivity.getInstance();
        }
        if (position == 0) {

            holder.thumbImage.setImageResource(R.drawable.ic_sticker_tab_delete);

        } else {

            // Compares against the literal text "null", not a null reference.
            if(items.get(position).equals("null")){
                holder.thumbImage.setImageResource(R.drawable.sticker_world_cup_9);
            }else {
                boolean isLoadHigh = NetWorkUtils.forceRefresh;
                // Exceptions thrown while starting the load are swallowed; failed loads show
                // ic_smile, which is also the placeholder, and thumbnail(0.2f) shows a fifth-size
                // image first.
                try {
                    if (isLoadHigh)
                        Glide.with(activity).load(SecretUtils.decrypt("") + File.separator + items.get(position) + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(holder.thumbImage);
                    else
                        Glide.with(activity).load(SecretUtils.decrypt("") + File.separator + items.get(position) + ".png").diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().placeholder(R.drawable.ic_smile).error(R.drawable.ic_smile).thumbnail(0.2f).into(holder.thumbImage);
                } catch (Exception e) {
                }
            }
        }

        // selectedPosition starts at -1, so no row is highlighted until there is a tap or a call
        // to setSelectedPosition.
        if (position == selectedPosition) {
            holder.imgPanel.setBackgroundResource(R.drawable.effect_item_selected_bg);
        } else {
            holder.imgPanel.setBackgroundResource(0);
        }

        // The download widgets are hidden on every bind, so a recycled holder never keeps another
        // row's progress or badges.
        holder.progressBar.setVisibility(View.GONE);
        holder.progressBar.stop();
        holder.downloadIcon.setVisibility(View.GONE);
        holder.redPoint.setVisibility(View.GONE);
        holder.primeVideo.setVisibility(View.GONE);
        if (position == 0) {
            // The delete tile gets an empty listener, so a tap on it neither selects a row nor
            // notifies the listener.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } else if (!items.get(position).equals("null")) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. For example, tapping row 3 while
                    // row 1 is selected rebinds both rows, so row 1 loses the background and row 3
                    // gains it.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    String folder = DemoConstants.getOnlineEffectDir() + File.separator + items.get(position);
                    // The name serves as both the first and fourth argument, with 3 and "effect"
                    // fixed; the folder is the online effect directory, a separator and the name.
                    HardCodeData.EffectOnLineItem effectItem = new HardCodeData.EffectOnLineItem((String) items.get(position), 3, folder, (String) items.get(position), "effect");
                    if (listener != null) {
                        listener.onEffectSelected(effectItem);
                    }
                }
            });
        } else {
            // Set to null explicitly because a recycled holder could otherwise keep another row's
            // listener.
            holder.root.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    private OnEffectChangeListener listener;

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * -1 means no selection, since adapter positions start at 0.
     */
    public int selectedPosition = -1;

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public interface OnEffectChangeListener {
        void onEffectSelected(HardCodeData.EffectOnLineItem item);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference and rebinds all rows; selectedPosition is kept, so it may now
     * point at a different entry.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
