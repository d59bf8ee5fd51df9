/*
 * Takes touch events, reports whether scaling is active, and sends gestures to a listener.
 */
package com.solnovio.financing.vender.senabphotoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener listener);

}
