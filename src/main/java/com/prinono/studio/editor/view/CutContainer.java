package com.prinono.studio.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of a clip's cut (split) controls. Its Callback tells the clip and audio panels
 * where the cut position and the cut ranges moved to; a panel overrides the calls it handles.
 */
public class CutContainer extends FrameLayout {

    public CutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Callback {

        default void onCutPositionChanged(long time, boolean fromUser) {
        }

        default void onCutChanged(long cutMillSec, boolean action) {
        }

        default void onCutRangeChanged(int index, long start, long end, boolean action) {
        }

        default void onCutRangeUpdated(int index, long start, long end, boolean action) {
        }
    }
}
