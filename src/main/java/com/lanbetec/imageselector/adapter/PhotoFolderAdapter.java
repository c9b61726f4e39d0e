/*
 * Lists photo folders in a RecyclerView. Each row shows the folder name, a photo count, the first
 * image as its thumbnail, and a check icon if the row is at selectedPosition. A click moves
 * selectedPosition to that row, redraws the whole list so only one icon shows, and passes the
 * row's Folder to the OnFolderSelectListener.
 */
package com.lanbetec.imageselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanbetec.imageselector.R;
import com.lanbetec.imageselector.entry.Folder;
import com.lanbetec.imageselector.entry.Image;

import java.util.ArrayList;

public class PhotoFolderAdapter extends RecyclerView.Adapter<PhotoFolderAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Folder> folders;
    /**
     * Public, and starts at 0 as an int default, so the first row is marked until a click or a
     * caller changes it.
     */
    public int selectedPosition;
    private OnFolderSelectListener folderSelectListener;
    private String logTag = getClass().getName();

    /**
     * Keeps the folders list by reference rather than copying it.
     */
    public PhotoFolderAdapter(Context context, ArrayList<Folder> folders) {
        mContext = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public PhotoFolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_folder, parent, false);
        return new PhotoFolderAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any exception while binding ends the bind early and is ignored, for example a null
        // folder name at the equals check. The row then keeps whatever the recycled holder showed
        // before.
        try {
            final Folder folder = folders.get(position);
            final ArrayList<Image> images = folder.getImages();
            String name = folder.getName();
            Log.d(logTag, "FolderAdapter onBindViewHolder: mFolder.size = "+folders.size());

            // Either of the two names checked is shown as "All Photos"; other names pass through
            // unchanged.
            if (name.equals("All Pictures") || name.equals("\u6240\u6709\u56fe\u7247")) {
                name = "All Photos";
            }




            holder.folderName.setText(name);
            holder.selectIcon.setVisibility((selectedPosition == position) ? View.VISIBLE : View.GONE);

            Log.d(logTag, "onBindViewHolder: images.size = "+((images == null) ? 0 : images.size()));
            // For an empty or null image list, Glide.clear cancels any load still pending for this
            // recycled ImageView before the bitmap is blanked. This keeps a late result from an
            // earlier bind from landing in the view.
            if (images == null || images.isEmpty()) {
                holder.folderSize.setText(mContext.getResources().getString(R.string.none_picture));
                Glide.clear(holder.thumbnail);
                holder.thumbnail.setImageBitmap(null);
            } else {
                // One image gives "1 photo"; five give "5 photos".
                if (images.size() == 1) {
                    holder.folderSize.setText(images.size() + " photo");
                } else {
                    holder.folderSize.setText(images.size() + " photos");
                }

                Log.d(logTag, "onBindViewHolder: images.get(0).getPath() = "+images.get(0).getPath());

                try {
                    // The folder's first image is the cover, scaled to 250x250 and center-cropped.
                    // Exceptions thrown while building the request are ignored.
                    Glide.with(mContext).load(images.get(0).getPath()).centerCrop().dontAnimate()
                            .placeholder(R.drawable.shape_placeholder_image).override(250, 250).into(holder.thumbnail);
                } catch (Exception e) {

                }

            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Update the selected position and refresh the list
                    selectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                    if (folderSelectListener != null) {
                        folderSelectListener.onFolderSelected(folder);
                    }
                }
            });
        } catch (Exception e) {
        }
    }




    @Override
    public int getItemCount() {
        Log.d(logTag, "getItemCount: this "+this);
        Log.d(logTag, "getItemCount: mFolders.size "+((folders == null) ? 0 : folders.size()));
        // Logs on every call. A null folders list gives 0 rows.
        return (folders == null) ? 0 : folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView selectIcon;
        TextView folderName;
        TextView folderSize;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            folderName = (TextView) itemView.findViewById(R.id.tv_folder_name);
            folderSize = (TextView) itemView.findViewById(R.id.tv_folder_size);
        }
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.folderSelectListener = listener;
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(Folder folder);
    }
}
