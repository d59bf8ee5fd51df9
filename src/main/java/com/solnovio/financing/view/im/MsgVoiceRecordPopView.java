/*
 * Popup shown while recording a voice message. It inflates its layout into itself, switches
 * between a recording panel and a cancelled panel with a matching hint, and forwards the recording
 * volume to the microphone icon. Callers read the public fields and currentRecordState directly.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;

public class MsgVoiceRecordPopView extends FrameLayout {

	public static final int RECORD_STATE_RECORDING = 1;
	public static final int RECORD_STATE_CANCELLED = 2;

	public MsgVoiceRecordPopView(Context context) {
		super(context);
		init();
	}

	public MsgVoiceRecordPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MsgVoiceRecordPopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public int currentRecordState = RECORD_STATE_RECORDING;
	public View panelVoiceRecording;
	public View panelVoiceRecordCanceled;
	public VolumeMicrophoneView vIconMicrophone;
	public TextView lbSendNotify;
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.msg_voice_record_pop, this);
		panelVoiceRecording = findViewById(R.id.panelVoiceRecording);
		panelVoiceRecordCanceled = findViewById(R.id.panelVoiceRecordCanceled);
		vIconMicrophone = (VolumeMicrophoneView)findViewById(R.id.vIconMicrophone);
		lbSendNotify = (TextView)findViewById(R.id.lbSendNotify);
		
	}
	
	/**
	 * Returns the width declared in the layout params of the inflated root's first child, not a
	 * measured size, so it can be a negative constant such as MATCH_PARENT.
	 */
	public int getContentWidth() {
		return ((ViewGroup)this.getChildAt(0)).getChildAt(0).getLayoutParams().width;
	}
	
	public int getContentHeight() {
		return ((ViewGroup)this.getChildAt(0)).getChildAt(0).getLayoutParams().height;
	}
	
	/**
	 * The state is stored even when unknown, but only the two defined states change the panels and
	 * the hint text.
	 */
	public void setRecordState( int recordState ) {
		this.currentRecordState = recordState;
		switch( recordState ) {
		case RECORD_STATE_RECORDING:
			panelVoiceRecordCanceled.setVisibility(View.GONE);
			panelVoiceRecording.setVisibility(View.VISIBLE);
			lbSendNotify.setText("手指上滑 取消发送");
			break;
		case RECORD_STATE_CANCELLED:
			panelVoiceRecordCanceled.setVisibility(View.VISIBLE);
			panelVoiceRecording.setVisibility(View.GONE);
			lbSendNotify.setText("手指放开 取消发送");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The icon redraws clipped to a band whose height follows this volume.
	 */
	public void setRecordVolume( float volume ) {
		vIconMicrophone.setVolume(volume);
	}
	
	
}
