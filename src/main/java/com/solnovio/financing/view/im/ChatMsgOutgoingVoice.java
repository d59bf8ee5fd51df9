/*
 * Outgoing voice message bubble. setMessage remembers the bound chat and shows either its duration
 * or a sending spinner, and a tap on the bubble plays that chat's audio through VoicePlayService.
 * Playback callbacks swap the icon between an animated drawable while playing and a still one when
 * playback finishes or fails. The tap reads mChat at click time, so it always plays the message
 * the recycled row was last bound to.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.VoiceMsgBody;
import com.solnovio.financing.service.VoicePlayService;
import com.googlecode.androidilbc.AudioPlayer;

import java.text.DecimalFormat;
import java.util.List;

public class ChatMsgOutgoingVoice extends ChatMsgOutgoing {

	public ChatMsgOutgoingVoice(Context context) {
		super(context);
	}

	public ChatMsgOutgoingVoice(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatMsgOutgoingVoice(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	private View mMsgBodyView = null;

	private TextView lbVoiceLength;
	private View vPlayingAnim;
	private ProgressBar pgsSending;
	
	/**
	 * Last chat passed to setMessage. It is null until then, and while null a tap does nothing.
	 */
	private ChatModel mChat;
	
	public View createMsgBodyView() {

		mMsgBodyView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_outgong_voice, null);
		
		lbVoiceLength = (TextView) mMsgBodyView.findViewById(R.id.lbVoiceLength);
		vPlayingAnim = mMsgBodyView.findViewById(R.id.vPlayingAnim);
		pgsSending = (ProgressBar) mMsgBodyView.findViewById(R.id.pgsSending);
		
		mMsgBodyView.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if( mChat != null && mChat.message != null && mChat.message.getMsgBody() instanceof VoiceMsgBody ) {
					VoiceMsgBody voiceMsgBody = ( VoiceMsgBody ) mChat.message.getMsgBody();
					AudioPlayer.PLayListener pLayListener = new AudioPlayer.PLayListener() {
						
						@Override
						public void onStart() {
							// Expects msg_voice_play_left to be an animation drawable, because the
							// background is cast to AnimationDrawable right after.
							vPlayingAnim.setBackgroundResource(R.drawable.msg_voice_play_left);
							((AnimationDrawable) vPlayingAnim.getBackground()).start();
						}
						
						@Override
						public void onFinished() {
							vPlayingAnim.setBackgroundResource(R.drawable.icon_voice_left3);
						}

						@Override
						public void onError(String errorInfo) {
							vPlayingAnim.setBackgroundResource(R.drawable.icon_voice_left3);
						}
					};
					
					String url;
					// A non-empty local file path wins over the remote url, so audio stored on the
					// device is played instead of being fetched.
					if( voiceMsgBody.localPath != null && voiceMsgBody.localPath.length() > 0 ) {
						url = voiceMsgBody.localPath;
					}else{
						url = voiceMsgBody.url;
					}
					
					VoicePlayService.getInstance().play(getContext(), url, pLayListener);
				}
			}
		});
				
		return mMsgBodyView;
	}
	

	@Override
	public void setMessage(List<ChatModel> chats, int position){
		super.setMessage(chats, position);
		ChatModel chat =  chats.get(position);
		this.mChat = chat;
		// Unlike the text bubble, chat is not null-checked here, so a null entry throws.
		if( chat.message != null && chat.message.getMsgBody() instanceof VoiceMsgBody ) {
			VoiceMsgBody msgBody = (VoiceMsgBody) chat.message.getMsgBody();
			// The pattern prints the duration with no fraction digits followed by a literal
			// double-quote mark, so a duration of 12 shows as 12".
			lbVoiceLength.setText( new DecimalFormat("#\"").format(msgBody.duration) );
		}else{
			lbVoiceLength.setText("");
		}
		
		// While the message is sending, the spinner takes the place of the duration label.
		if( chat.deliveryStatus == ChatModel.DeliveryStatus.DSSending ) {
			pgsSending.setVisibility(View.VISIBLE);
			lbVoiceLength.setVisibility(View.GONE);
			
		}else{
			pgsSending.setVisibility(View.GONE);
			lbVoiceLength.setVisibility(View.VISIBLE);
		}
	}
}
