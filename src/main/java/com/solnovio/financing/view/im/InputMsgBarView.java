/*
 * Message input bar. It inflates input_msg_bar into itself and keeps references to the text field
 * and to the voice, voice/text toggle, expression and attach buttons. No listeners are set here.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solnovio.financing.R;

public class InputMsgBarView extends FrameLayout {

	public InputMsgBarView(Context context) {
		super(context);
		init();
	}

	public InputMsgBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InputMsgBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private View mContentView;

	private EditText txtMsgInput;
	private Button btnVoiceInput;
	private Button btnVoiceTextToggle;
	private Button btnPickExpression;
	private Button btnAddFile;
	
	private void init() {
		// Because this view is passed as the root, the layout is attached to it and inflate
		// returns this view, so mContentView is the bar itself.
		mContentView = LayoutInflater.from(getContext()).inflate(R.layout.input_msg_bar, this);

		txtMsgInput = (EditText) mContentView.findViewById(R.id.txtMsgInput);
		btnVoiceInput = (Button) mContentView.findViewById(R.id.btnVoiceInput);
		btnVoiceTextToggle = (Button) mContentView.findViewById(R.id.btnVoiceTextToggle);
		btnPickExpression = (Button) mContentView.findViewById(R.id.btnPickExpression);
		btnAddFile = (Button) mContentView.findViewById(R.id.btnAddFile);
	}
		
}
