/*
 * Linear layout that runs its own long-press timer over its children. A press starts a delayed
 * check, and if the finger is still down when the check fires, the stored listener runs and the
 * later release reaches children only as a cancel. Children still receive the touch stream, so
 * they can react to ordinary taps.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class MsgBodyView extends LinearLayout {

	private boolean isPressed;
	MsgBodyView.CheckForLongPress mPendingCheckForLongPress;
	
	public MsgBodyView(Context context) {
		super(context);
	}

	public MsgBodyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MsgBodyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = true ;
		switch( ev.getAction() ) {
		// The down event is claimed whatever the children return, so this view keeps receiving the
		// rest of the gesture.
		case MotionEvent.ACTION_DOWN:
			isPressed = true;
			super.dispatchTouchEvent(ev);
			checkForLongClick(0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isPressed = false;
			// After a long press, the UP or CANCEL reaches children only as a CANCEL so that
			// children do not also register a click.
			if( mHasPerformedLongPress ) {
				mHasPerformedLongPress = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				break;
			}
			removeCallbacks(this.mPendingCheckForLongPress);
			// no long press happened: pass the event on to the children
		default:
			handled = super.dispatchTouchEvent(ev);
			break;
		}
		
		return handled;
	}
	
	boolean mHasPerformedLongPress = false;
	
	private void checkForLongClick(int delayOffset){
		
		mHasPerformedLongPress = false;
		
		if( mPendingCheckForLongPress == null ) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}
		
		// With an offset of 0, the check runs after the system long-press timeout. Moves in
		// between do not cancel it.
		postDelayed( mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - delayOffset );
		
	}
	
	private final class CheckForLongPress implements Runnable{

		@Override
		public void run() {
			if( isPressed ) {
				mHasPerformedLongPress = true;
				if( onLongClickListener != null ) {
					onLongClickListener.onLongClick(MsgBodyView.this);
				}
			}
		}
		
	}

	
	private View.OnLongClickListener onLongClickListener;
	
	@Override
	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		// The listener is kept here and not passed to the View base, so only CheckForLongPress
		// calls it.
		this.onLongClickListener = onLongClickListener;
		
	}
	
}
