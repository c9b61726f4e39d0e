/*
 * onCreate reads all its input from the launching intent: an optional ImageView.ScaleType, the
 * path and the bounds, skipping any that is absent. Glide loads the path asynchronously, and a
 * one-shot pre-draw listener starts the grow animation once the view has its laid-out size.
 */
package com.base.common.imageanim;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.base.common.R;
import com.bumptech.glide.Glide;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen, zoomable view of a saved picture ("image_file"). It grows out of the preview's
 * on-screen bounds ("rect") and closes on a tap.
 */
public class PicViewActivity extends Activity {

    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view);
        photoView = (PhotoView) findViewById(R.id.pic_view);
        ImageView.ScaleType scaleType = (ImageView.ScaleType) getIntent().getSerializableExtra("scaleType");
        if (scaleType != null) {
            photoView.setScaleType(scaleType);
        }
        String imageFile = getIntent().getStringExtra("image_file");
        if (imageFile != null) {
            Glide.with(this).load(imageFile).into(photoView);
        }
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
                // Zero resources here drop the exit animation, so the picture disappears at once.
                overridePendingTransition(0, 0);
            }
        });
        final Rect rect = getIntent().getParcelableExtra("rect");
        if (rect != null) {
            photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed at once so the setup runs on the first frame only.
                    photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // A zero size would divide by zero below; the picture then appears full size
                    // with no animation.
                    if (photoView.getWidth() > 0 && photoView.getHeight() > 0) {
                        photoView.setPivotX(0);
                        photoView.setPivotY(0);
                        // With the pivot at the top-left, these scales and offsets lay the view
                        // over rect; e.g. a 270-wide rect over a 1080-wide view gives scaleX 0.25.
                        photoView.setScaleX((float) rect.width() / photoView.getWidth());
                        photoView.setScaleY((float) rect.height() / photoView.getHeight());
                        photoView.setTranslationX(rect.left);
                        photoView.setTranslationY(rect.top);
                        // Back to scale 1 and no offset over 300 ms.
                        photoView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300).start();
                    }
                    return true;
                }
            });
        }
    }
}
