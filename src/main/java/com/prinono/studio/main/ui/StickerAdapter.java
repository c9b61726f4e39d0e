/*
 * Adapter showing sticker thumbnails either from asset files, decoded on bind, or from URLs loaded
 * through Glide, chosen by the assetMode flag that also decides which list getItemCount counts.
 * The constructor sets only the asset names, so URL mode needs setUrls before the list is bound. A
 * single selection is tracked in selectedPosition: tapping a different item stores it, rebinds
 * every row to move the highlight and calls onItemSelected, while tapping the selected item calls
 * onItemReselected.
 */
package com.prinono.studio.main.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.camera.s9.camera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {
    /**
     * -1 means no item is highlighted.
     */
    public int selectedPosition = -1;
    private Context context;
    private ArrayList<String> assetNames;
    private AssetManager assetManager;
    /**
     * Starts false, so a new adapter is in URL mode until setAssetMode(true) is called.
     */
    private boolean assetMode;
    private ArrayList<String> urls;
    private OnItemClickListener listener;

    public StickerAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.assetNames = names;
        assetManager = context.getAssets();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            if (assetMode) {
                Bitmap thumbBitmap = null;
                try {
                    // The name is opened as a path inside the app assets; if opening or decoding
                    // fails the bitmap stays null and the recycled view keeps its previous image.
                    InputStream inputStream = assetManager.open(assetNames.get(position));
                    thumbBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (IOException e) {
                }

                if (thumbBitmap != null)
                    ((ViewHolder) holder).thumbImage.setImageBitmap(thumbBitmap);
            } else {
                try {
                    Glide.with(context).load(urls.get(position)).dontAnimate().into(((ViewHolder) holder).thumbImage);
                } catch (Exception e) {

                }
            }

            // With selectedPosition 3 only row 3 gets the selected background; resource 0 clears
            // it on rows reused from a highlighted one.
            if (position == selectedPosition)
                ((ViewHolder) holder).selectRect.setBackgroundResource(R.drawable.effect_item_selected_bg);
            else ((ViewHolder) holder).selectRect.setBackgroundResource(0);

            // The click handler is attached only if a listener was set before binding.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured at bind time; e.g. selected 2, tap row 5 sets 5,
                        // rebinds all rows and calls onItemSelected(5), and tapping row 5 again
                        // calls onItemReselected(5).
                        if (position != selectedPosition) {
                            selectedPosition = position;
                            notifyDataSetChanged();
                            if (listener != null) {
                                listener.onItemSelected(holder.itemView, position);
                            }
                        } else {
                            if (listener != null) {
                                listener.onItemReselected(holder.itemView, position);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (assetMode)
            return assetNames.size();
        else return urls.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Resets to no selection and rebinds so every highlight disappears.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; the caller must notify after switching mode.
     */
    public void setAssetMode(boolean assetMode) {
        this.assetMode = assetMode;
    }

    public boolean isAssetMode() {
        return assetMode;
    }

    /**
     * Stores the given list reference without notifying the adapter.
     */
    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public interface OnItemClickListener {
        void onItemSelected(View view, int position);

        void onItemReselected(View view, int position);
    }

    /**
     * Caches the thumbnail image and the frame whose background marks the selection.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        FrameLayout selectRect;

        ViewHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.sticker_thumb_image);
            selectRect = (FrameLayout) view.findViewById(R.id.sticker_select_rect);
        }
    }
}
