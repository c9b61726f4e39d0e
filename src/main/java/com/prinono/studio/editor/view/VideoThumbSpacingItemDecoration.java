/*
 * Adds a leading gap before the first thumbnail and a trailing gap after the last one, so the
 * strip can scroll its ends into place. Positions are matched against thumbnailsCount, which must
 * equal the adapter's item count.
 */
package com.prinono.studio.editor.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class VideoThumbSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int startSpacing;
  private int endSpacing;
  private int mSpacing;
  private int thumbnailsCount;

  public VideoThumbSpacingItemDecoration(int spacing, int thumbnailsCount) {
    mSpacing = spacing;
    this.thumbnailsCount = thumbnailsCount;
  }

  public VideoThumbSpacingItemDecoration(){}

  public void setThumbnailsCount(int thumbnailsCount){
    this.thumbnailsCount = thumbnailsCount;
  }

  public void setStartSpacing(int startSpacing){
    this.startSpacing = startSpacing;
  }
  public void setEndSpacing(int endSpacing){
    this.endSpacing = endSpacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // The adapter position, not the index among visible children, decides which item gets the
    // gaps.
    int position = parent.getChildAdapterPosition(view);
    Log.d("123", "getItemOffsets: position = " + position);
    Log.d("123", "getItemOffsets: mThumbnailsCount = " + thumbnailsCount);
    // A single item is both first and last, so it takes both gaps. Middle items fall through with
    // the offsets left unchanged.
    if (position == 0 && thumbnailsCount == 1) {
      outRect.left = startSpacing;
      outRect.right = endSpacing;
    } else if (position == 0) {
      outRect.left = startSpacing;
      outRect.right = 0;
    } else if (position == thumbnailsCount - 1) {
      outRect.left = 0;
      outRect.right = endSpacing;
    }
  }
}
