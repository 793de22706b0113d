/*
 * Marker that keeps a default style, a list of animation styles and a speed, and runs a background
 * thread for as long as a main-looper handler is set. startMarkerAnimation creates the handler and
 * starts the thread. stopMarkerAnimation clears the handler, which ends the thread's loops, and
 * puts the default style back.
 */
package at.velrelia.fcd_android_client.map;

import android.os.Handler;
import android.os.Looper;

import com.renvinor.components.MapPos;
import com.renvinor.geometry.Marker;
import com.renvinor.style.MarkerStyle;
import com.renvinor.ui.Label;

import java.util.List;

public class AnimatedMarker extends Marker {
	/**
	 * Style that stopMarkerAnimation restores; it starts as the constructor's style and can be
	 * replaced through setAnimationMarkerStyles.
	 */
	private MarkerStyle defaultStyle;
	/**
	 * Non-null while an animation runs; volatile so the worker thread sees the null written by
	 * stopMarkerAnimation and leaves its loops.
	 */
	private volatile Handler mHandler;
	private List<MarkerStyle> animationMarkerStyles;
	private float speed;

	public AnimatedMarker(MapPos mapPos, Label label, MarkerStyle markerStyle,
			Object userData, List<MarkerStyle> markerStyles, float speed) {
		super(mapPos, label, markerStyle, userData);
		defaultStyle = markerStyle;
		animationMarkerStyles = markerStyles;
		this.speed = speed;
	}

	public synchronized void setAnimationMarkerStyles(MarkerStyle defaultStyle,
			List<MarkerStyle> markerStyles) {
		animationMarkerStyles = markerStyles;
		this.defaultStyle = defaultStyle;
	}

	public void stopMarkerAnimation() {
		mHandler = null;
		setStyle(defaultStyle);
	}
	
	public void startMarkerAnimation() {
		// A call made while a handler is set returns without starting another thread.
		if (mHandler != null) return;
		mHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			int counter = 1;
			Handler handler;

			public void run() {
				while (mHandler != null) {
					while (counter < animationMarkerStyles.size() && (handler = mHandler) != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
							}
						});
						try {
							// Each step pauses 1000 / speed milliseconds, e.g. speed 2 gives 500
							// ms; the int cast truncates any fraction.
							Thread.sleep((int) (1000 / speed));
						} catch (InterruptedException ignore) {
							// ignore interruption
						}
						counter++;
					}
					// The first pass starts at index 1, and every later pass restarts at 0.
					counter = 0;
				}
			}
		}.start();
	}
}
