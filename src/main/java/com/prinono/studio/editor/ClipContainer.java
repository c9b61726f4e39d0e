package com.prinono.studio.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of a clip's thumbnail strip (see getClipFirstVisibleItemInfo). Its Callback tells
 * the clip and audio panels where playback and the clip range moved to; a panel overrides the
 * calls it handles.
 */
public class ClipContainer extends FrameLayout {

    public ClipContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Callback {

        default void onPlaybackPositionChanged(long position, boolean userAction) {
        }

        default void onClipSeek(long position, boolean action) {
        }

        default void onClipRangeChanging(int cursor, long startTime, long endTime, boolean scrollBar) {
        }

        default void onClipRangeChanged(int cursor, long startTime, long endTime, boolean scrollBar) {
        }
    }
}
