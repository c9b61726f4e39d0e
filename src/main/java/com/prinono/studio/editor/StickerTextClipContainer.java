package com.prinono.studio.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of the text sticker timeline. Its Callback tells the text panel the shown range
 * of a text and the trim position.
 */
public class StickerTextClipContainer extends FrameLayout {

    public StickerTextClipContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Callback {

        void onTrimRangeChanged(int trimPosition, long startMS, long endMS, boolean rangeTrimmed);

        void onTrimPositionChanged(long positionMS, boolean trimmed);
    }
}
