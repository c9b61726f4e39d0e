/*
 * Backs a ViewPager of zoomable full-size images. The constructor builds one PhotoView per Image
 * up front; instantiateItem attaches the view for a page, loads that image's file into it and
 * forwards taps to the OnItemClickListener with the page index and Image. destroyItem detaches the
 * same view, so each page keeps its PhotoView for the adapter's lifetime.
 */
package com.lanbetec.imageselector.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanbetec.imageselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * One view per image, in the same order; its size is the page count.
     */
    private List<PhotoView> photoViews = new ArrayList<>();
    List<Image> images ;

    public ImagePagerAdapter(Context context, List<Image> images) {
        this.context = context;
        // Built from the argument, so a null or empty list gives zero pages and instantiateItem is
        // never called.
        createPhotoViews(images);
        this.images = images;
    }

    private void createPhotoViews(List<Image> images) {
        photoViews.clear();
        if (images != null && !images.isEmpty()) {
            final int imageSize = images.size();
            for (int i = 0; i < imageSize; i++) {
                PhotoView photoView = new PhotoView(context);
                photoViews.add(photoView);
            }
        }
    }

    @Override
    public int getCount() {
        return photoViews == null ? 0 : photoViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the PhotoView itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(photoViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final PhotoView photoView = photoViews.get(position);
        final Image image = images.get(position);
        container.addView(photoView);

        try {
            // DiskCacheStrategy.ALL keeps both the source and the resized result on disk; an
            // exception starting the load is ignored.
            Glide.with(context)
                    .load(new File(image.getPath()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoView);
        }catch (Exception e){}

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, image);
                }
            }
        });
        return photoView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Image image);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
