/*
 * Buckets the raw degree from the platform orientation sensor into a coarse code that
 * getOrientation returns. start and stop only act on a real state change, and start resets the
 * code to 1. When a callback is set, it also receives each raw degree.
 */
package com.prinono.studio.main.shader.openglfilter.detector;

import android.content.Context;
import android.view.OrientationEventListener;

public class DirectionDetector {
	// 1为竖排; 2: 45~135度, 3: 135~225度, 0: 其他
	private int orientation = 1;
	
	private OrientationEventListenerImpl orientationListener;
	private boolean started;
	private boolean forcePortrait;
	private OrientationChangedCallback callback;

	public DirectionDetector(Context context, boolean forcePortrait) {
		this.forcePortrait = forcePortrait;
		orientationListener = new OrientationEventListenerImpl(context);
		
		started = false;
	}

	public void start() {
		if (!started) {
			started = true;
			orientation = 1;
			orientationListener.enable();
		}
	}

	public void stop() {
		if (started) {
			started = false;
			orientationListener.disable();
		}
	}

	public int getOrientation() {
		// With forcePortrait set, the result is always 1, whatever the sensor reports.
		if (forcePortrait) {
			orientation = 1;
		}

		return orientation;
	}

	class OrientationEventListenerImpl extends OrientationEventListener {

		public OrientationEventListenerImpl(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int degree) {

			// Ranges overlap, so the first match wins: 45 gives 1, 135 gives 2, 225 gives 3, 270
			// gives 0; the listener's -1 for an unknown tilt also gives 0.
			if (((0 <= degree) && (degree <= 45)) || ((315 <= degree) && (degree < 360))) {
				orientation = 1;
			} else if ((45 <= degree) && (degree <= 135)) {
				orientation = 2;
			} else if ((135 <= degree) && (degree <= 225)) {
				orientation = 3;
			} else {
				orientation = 0;
			}

			if (callback != null)
				callback.onOrientationChanged2(degree);
		}
	}

	public interface OrientationChangedCallback {
		void onOrientationChanged2(int degree);
	}
}
