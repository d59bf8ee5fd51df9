/*
 * Microphone icon that shows a volume level by clipping its own drawing to a lower band. The
 * band's height tracks the volume against a maximum of 40.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VolumeMicrophoneView extends View {

	public VolumeMicrophoneView(Context context) {
		super(context);
	}

	public VolumeMicrophoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VolumeMicrophoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private float maxVolume = 40.0f;
	private float volume;

	public void setVolume(float volume) {
		this.volume = volume;
		this.invalidate();
	}
	
	//下边音量面积的比例  
	private float bottomSpaceRate =  0.23076923f;
	
	public void draw(Canvas canvas) {
		int height = this.getHeight();
		// Example with height 130: each reserved band is about 30, leaving about 70, so volume 20
		// gives 35 and top is about 130 minus 30 minus 35, or 65.
		int volumeHeight = (int) ((height - height * bottomSpaceRate * 2) * (volume / maxVolume));// 音量显示比例
		int top = (int) (height - height * bottomSpaceRate - volumeHeight);
		
		Rect rect = new Rect(0, top, getWidth(), getHeight());// top可调节
		canvas.clipRect(rect);
		super.draw(canvas);
	}
}
