/*
 * Lists media folders in a RecyclerView, one row per Folder showing its name, a count and a
 * thumbnail taken from its first image. onBindViewHolder fills each row and wires a click that
 * stores the tapped row in selectedPosition, redraws every row so the check icon follows it, and
 * passes the Folder to the OnFolderSelectListener. selectedPosition starts at 0, so the first row
 * shows as selected until a tap. setFolders swaps the list without notifying, so the caller must
 * refresh the adapter afterwards.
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

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    private OnFolderSelectListener listener;
    /**
     * Row whose check icon is visible; it is read only at bind time, so an outside change shows
     * after a redraw.
     */
    public int selectedPosition;
    private Context context;
    private ArrayList<Folder> folders;
    private LayoutInflater inflater;
    private String logTag = this.getClass().getName();

    public FolderAdapter(Context context, ArrayList<Folder> folders) {
        this.context = context;
        this.folders = folders;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_folder, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Captured final so the click listener reports the folder this row was bound to.
        final Folder folder = folders.get(position);
        ArrayList<Image> images = folder.getImages();
        String folderName = folder.getName();
        Log.d(logTag,"FolderAdapter onBindViewHolder: mFolder.size = " + folders.size());
        // Either of two fixed names for the catch-all folder is shown as All Videos; other names
        // pass through unchanged.
        if(folderName.equals("All Pictures")){
            folderName = "All Videos";
        }
        if(folderName.equals("所有图片")){
            folderName = "All Videos";
        }
        holder.folderName.setText(folderName);
        // Holders are recycled, so visibility is set both ways, or a reused row could keep an old
        // check icon.
        holder.selectIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

        Log.d(logTag,"onBindViewHolder: images.size = " + (images == null ? 0 : images.size()));
        // Glide.clear cancels any load still aimed at this recycled ImageView, and the bitmap is
        // nulled so the previous thumbnail does not remain.
        if (images == null || images.isEmpty()) {
            holder.folderSize.setText(context.getResources().getString(R.string.none_picture));
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setImageBitmap(null);
        } else {
            // Both branches print the count then " videos", e.g. 3 images give "3 videos".
            if(images.size() == 1){
                holder.folderSize.setText(images.size() + " videos");
            }else {
                holder.folderSize.setText(images.size() + " videos");
            }
            Log.d(logTag,"onBindViewHolder: images.get(0).getPath() = " + images.get(0).getPath());
            // The first image is the cover, cropped to 250x250; an exception while starting the
            // load is swallowed so the row still binds.
            try {
                Glide.with(context)
                        .load(images.get(0).getPath())
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(R.drawable.shape_placeholder_image)
                        .override(250, 250)
                        .into(holder.thumbnail);
            }catch (Exception e){}

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time instead of the bound one, which can be stale
                // after rows shift; notifyDataSetChanged then rebinds all rows so only this one
                // shows the icon.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFolderSelected(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d(logTag,"getItemCount: this " + this);
        Log.d(logTag,"getItemCount: mFolders.size " + (folders == null ? 0 : folders.size()));
        return folders == null ? 0 : folders.size();
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged for rows to change.
     */
    public void setFolders(ArrayList<Folder> folders) {
        this.folders = folders;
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

    public interface OnFolderSelectListener {
        void onFolderSelected(Folder folder);
    }
}
