/*
 * A ListView that measures itself tall enough for all its rows, so it does not scroll on its own.
 */
package com.prinono.studio.main.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FeedbackListView extends ListView {

	public FeedbackListView(Context context) {
		super(context);
	}

	public FeedbackListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FeedbackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Measure with an unbounded height so the list expands to show all items
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
		// bits store the mode. With AT_MOST, the list reports the summed height of its rows.
		int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
	}

}
