// Stand-in for MPAndroidChart 3.0.x easing options (com.github.mikephil.charting.animation.Easing).
package com.github.mikephil.charting.animation;

/** Names of animation curves; the stand-in chart does not animate. */
public class Easing {

	public enum EasingOption {
		/**
		 * Only Linear here; the library has many more.
		 */
		Linear
	}
}
