/*
 * Lists photo folders as RecyclerView rows, each with a cover, a name and a localized count. Row 0
 * is special: it always shows the shared ImageSingleSelectorUtils.favoriteImages list plus an
 * album label and favorite tag, while its name still comes from the first Folder. The caption is
 * picked from singular, plural or empty strings, with separate landscape wording when the folder
 * name equals the tab_landscape string. A tap records the row, rebinds every row, then passes that
 * row's Folder to the registered listener.
 */
package com.prinono.studio.editor.gallery.adapter;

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
import com.camera.s9.camera.R;
import com.prinono.studio.editor.gallery.entry.Folder;
import com.prinono.studio.editor.gallery.entry.Image;
import com.prinono.studio.editor.gallery.utils.ImageSingleSelectorUtils;

import java.io.File;
import java.util.ArrayList;

public class ProductionFolderAdapter extends RecyclerView.Adapter {

    /**
     * Index of the last tapped row. The constructor keeps its selectedPosition argument only when
     * show_doc_view_icon is true, and otherwise starts at 0.
     */
    private int selectedPosition = 0;

    private Context context;
    private boolean hasSelection;

    private ArrayList<Folder> folders;

    private LayoutInflater inflater;
    private OnFolderSelectListener folderSelectListener;

    public ProductionFolderAdapter(Context context, ArrayList<Folder> folders,boolean show_doc_view_icon,int selectedPosition) {
        super();
        this.context = context;
        this.folders = folders;
        this.inflater = LayoutInflater.from(context);
        this.hasSelection=show_doc_view_icon;
        if(hasSelection){
            this.selectedPosition=selectedPosition;
        }else{
            this.selectedPosition=0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        View view = inflater.inflate(com.camera.s9.camera.R.layout.single_adapter_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolder((ViewHolder) holder,position);
    }

    /**
     * The folder is read before the branch, so folders needs an entry at position 0 even though
     * that entry's own image list is not used.
     */
    public void bindFolder(final ViewHolder holder, int position) {
        final Folder folder = folders.get(position);
        ArrayList<Image> images;
        if (position == 0) {

            images = ImageSingleSelectorUtils.favoriteImages;
            holder.albumText.setVisibility(View.VISIBLE);
            holder.favoriteTag.setVisibility(View.VISIBLE);
        } else {
            images = folder.getImages();
            holder.albumText.setVisibility(View.GONE);
            holder.favoriteTag.setVisibility(View.GONE);
        }
        holder.name.setText(folder.getName());
        // A null list and an empty list both fall through to the "none" caption and a cleared
        // cover.
        if(images != null && !images.isEmpty()) {
            // Example: a folder named like tab_landscape with one image reads "1 " plus
            // single_landscape, and any other folder with 7 images reads "7 " plus more_picture.
            // The name is compared with the current locale's resource string, so landscape wording
            // appears only on an exact match.
            if(images.size() == 1){
                if(folder.getName().equals(context.getResources().getString(com.camera.s9.camera.R.string.tab_landscape))){
                    holder.size.setText(images.size() + " " + context.getResources().getString(com.camera.s9.camera.R.string.single_landscape));
                }else{
                    holder.size.setText(images.size() + " " + context.getResources().getString(com.prinono.studio.R.string.single_picture));
                }
                try{
                    // The cover is the first image in the list, and DiskCacheStrategy.NONE keeps
                    // Glide from caching it on disk. Request errors are swallowed and the view
                    // keeps whatever it showed.
                    Glide.with(context)
                            .load(new File(images.get(0).getPath()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.image);
                } catch (Exception e) {

                }
            } else {
                if(folder.getName().equals(context.getResources().getString(com.camera.s9.camera.R.string.tab_landscape))){
                    holder.size.setText(images.size() + " " + context.getResources().getString(com.camera.s9.camera.R.string.more_landscape));
                }else{
                    holder.size.setText(images.size() + " " + context.getResources().getString(com.prinono.studio.R.string.more_picture));
                }
                try{
                    Glide.with(context)
                            .load(new File(images.get(0).getPath()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.image);
                } catch (Exception e) {

                }
            }
        } else {
            if(folder.getName().equals(context.getResources().getString(com.camera.s9.camera.R.string.tab_landscape))){
                holder.size.setText(context.getResources().getString(com.camera.s9.camera.R.string.none_landscape));
            }else{
                holder.size.setText(context.getResources().getString(com.prinono.studio.R.string.none_picture));
            }
            // Clearing is needed because a recycled row would otherwise keep another folder's
            // cover.
            holder.image.setImageBitmap(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read at tap time, not captured at bind, so it stays
                // right after rows move; it is RecyclerView.NO_POSITION (-1) if the row has left
                // the data. notifyDataSetChanged rebinds every row.
                selectedPosition=holder.getAdapterPosition();
                notifyDataSetChanged();
                if (folderSelectListener != null) {
                    folderSelectListener.onFolderSelected(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null folder list shows no rows instead of throwing.
        return folders == null ? 0 : folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView size;
        LinearLayout albumText;
        ImageView favoriteTag;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(com.prinono.studio.editor.R.id.iv_image);
            name = (TextView) itemView.findViewById(com.prinono.studio.editor.R.id.tv_folder_name);
            size = (TextView) itemView.findViewById(com.prinono.studio.editor.R.id.tv_folder_size);
            albumText = (LinearLayout) itemView.findViewById(com.prinono.studio.editor.R.id.album_text);
            favoriteTag = (ImageView) itemView.findViewById(com.prinono.studio.editor.R.id.favorite_tag);
        }
    }

    /**
     * Passing null removes the listener; taps then only update the selected position.
     */
    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.folderSelectListener = listener;
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(Folder folder);
    }
}
