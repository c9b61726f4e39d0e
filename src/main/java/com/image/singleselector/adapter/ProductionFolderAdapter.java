/*
 * Lists image folders, each row showing the folder name, a picture count and its first image as
 * thumbnail. Row 0 is special: its count and thumbnail come from the shared
 * ImageSingleSelectorUtils.favoriteImages list rather than the folder's own images, and it also
 * shows the album text and favorite tag. Tapping a row stores its current adapter position in
 * selectedPosition, rebinds every row and passes that row's Folder to the registered listener.
 */
package com.image.singleselector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.image.singleselector.R;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.utils.ImageSingleSelectorUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片文件夹数据源适配器
 */
public class ProductionFolderAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0; the constructor keeps the passed position only when hasSelection is true.
     */
    private int selectedPosition = 0;
    private ArrayList<Folder> folders;
    private boolean hasSelection;
    private OnFolderSelectListener listener;

    public ProductionFolderAdapter(Context context, ArrayList<Folder> folders, boolean hasSelection, int selectedPosition) {
        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
        this.hasSelection = hasSelection;
        if(this.hasSelection){
            this.selectedPosition = selectedPosition;
        }else{
            this.selectedPosition = 0;
        }
    }

    public ViewHolder createItem(ViewGroup parent,int viewType) {
        View view = inflater.inflate(R.layout.single_adapter_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItem(viewGroup, viewType);
    }

    public void bindItem(final ViewHolder holder,int position) {
        final Folder folder = folders.get(position);

        ArrayList<Image> images;
        // Both branches set the visibility of the two views because a recycled holder may have
        // shown row 0 before.
        if(position == 0) {
            images = ImageSingleSelectorUtils.favoriteImages;
            holder.albumLayout.setVisibility(View.VISIBLE);
            holder.favoriteTag.setVisibility(View.VISIBLE);
        }else {
            images = folder.getImages();
            holder.albumLayout.setVisibility(View.GONE);
            holder.favoriteTag.setVisibility(View.GONE);
        }

        holder.nameView.setText(folder.getName());

        // Clearing the Glide request and the bitmap keeps a recycled holder from showing another
        // folder's thumbnail or receiving that folder's late load.
        if (images == null || images.isEmpty()) {
            holder.sizeView.setText(context.getResources().getString(R.string.none_picture));
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setImageBitmap(null);
        } else {
            // The text is the count, a space and a string: one image uses single_picture, and
            // three images read "3 " followed by more_picture.
            if(images.size() == 1){
                holder.sizeView.setText(images.size() +" "+context.getResources().getString(R.string.single_picture));
                try{
                    // Disk caching is off, so each bind reads the file again; load errors are
                    // ignored and leave the thumbnail as it was.
                    Glide.with(context).load(new File( images.get(0).getPath() )).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumbnail);
                }catch (Exception e){}
            }else{
                holder.sizeView.setText(images.size() +" "+context.getResources().getString(R.string.more_picture));
                try{
                    Glide.with(context).load(new File( images.get(0).getPath() )).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumbnail);
                }catch (Exception e){}
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current position, which can differ from the
                // position bindItem received after inserts or removals.
                selectedPosition = holder.getAdapterPosition();
                // Every row is rebound before the listener runs.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFolderSelected(folder);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null folder list counts as empty instead of throwing.
        return folders == null ? 0 : folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView sizeView;
        LinearLayout albumLayout;
        ImageView favoriteTag;

        public ViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            nameView = (TextView) view.findViewById(R.id.tv_folder_name);
            sizeView = (TextView) view.findViewById(R.id.tv_folder_size);
            albumLayout = (LinearLayout) view.findViewById(R.id.album_text);
            favoriteTag = (ImageView) view.findViewById(R.id.favorite_tag);
        }
    }

    /** 文件夹切换监听 */
    public interface OnFolderSelectListener {
        /**
         * Receives the Folder whose row was tapped, after the list has been asked to rebind.
         */
        void onFolderSelected(Folder folder);
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }
}
