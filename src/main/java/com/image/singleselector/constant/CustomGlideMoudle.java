/*
 * Glide module whose applyOptions makes Glide keep each view's request under R.id.glide_tag_id,
 * leaving the view's plain tag free; registerComponents adds nothing.
 */
package com.image.singleselector.constant;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.image.singleselector.R;

public class CustomGlideMoudle implements GlideModule{

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide keeps its request on views under a dedicated tag id
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
