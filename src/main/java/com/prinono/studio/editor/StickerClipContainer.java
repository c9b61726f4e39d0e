package com.prinono.studio.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of the sticker timeline (see getStickerClipFirstVisibleItemInfo). Its Callback
 * tells the sticker panel the shown range of a sticker and the selected time.
 */
public class StickerClipContainer extends FrameLayout {

    public StickerClipContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Callback {

        void onTrimRangeChanged(int position, long start, long end, boolean isDisplay);

        void onSelectionChanged(long time, boolean selectAll);
    }
}
