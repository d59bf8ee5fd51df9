/*
 * Draws an incoming voice message and plays it on tap. setMessage stores the chat in mChat and
 * shows the clip's duration. The click listener reads mChat and plays the local file if there is
 * one, or else the URL, through VoicePlayService. While the clip plays, the static icon is swapped
 * for an animation. The first time playback starts, the message is marked as listened and saved
 * through ChatService.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.VoiceMsgBody;
import com.solnovio.financing.im.service.ChatService;
import com.solnovio.financing.service.VoicePlayService;
import com.googlecode.androidilbc.AudioPlayer;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 入 语音信息: a tap plays the clip and marks it listened.
 */
public class ChatMsgIncommingVoice extends ChatMsgIncomming {

	private TextView lbVoiceLength;
	private View vPlayingAnim;
	private ChatModel mChat;

	public ChatMsgIncommingVoice(Context context) {
		super(context);
	}

	@Override
	public View createMsgBodyView() {
		// This reuses the outgoing voice layout, so the sending spinner is hidden and the incoming
		// bubble background is set here.
		View msgBodyView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_outgong_voice, null);
		lbVoiceLength = (TextView) msgBodyView.findViewById(R.id.lbVoiceLength);
		vPlayingAnim = msgBodyView.findViewById(R.id.vPlayingAnim);
		vPlayingAnim.setBackgroundResource(R.drawable.icon_voice_play3);
		msgBodyView.findViewById(R.id.pgsSending).setVisibility(View.GONE);
		msgBodyView.setBackgroundResource(R.drawable.chat_msg_incoming);
		msgBodyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChat == null || !(mChat.message.getMsgBody() instanceof VoiceMsgBody)) {
					return;
				}
				// The message is captured in final locals so the playback callbacks update the one
				// that was tapped, even if setMessage later binds another chat to this view.
				final ChatModel chat = mChat;
				final VoiceMsgBody voice = (VoiceMsgBody) chat.message.getMsgBody();
				String url = voice.localPath != null && voice.localPath.length() > 0 ? voice.localPath : voice.url;
				VoicePlayService.getInstance().play(getContext(), url, new AudioPlayer.PLayListener() {
					@Override
					public void onStart() {
						vPlayingAnim.setBackgroundResource(R.drawable.msg_voice_play);
						((AnimationDrawable) vPlayingAnim.getBackground()).start();
						// hasListen is compared with Boolean.TRUE, so null counts as not listened.
						// Once it is set to true, later plays of the same message skip the save.
						if (!Boolean.TRUE.equals(voice.hasListen)) {
							voice.hasListen = true;
							ChatService.getInstance().updateChatMessage(getContext(), chat);
						}
					}

					@Override
					public void onFinished() {
						vPlayingAnim.setBackgroundResource(R.drawable.icon_voice_play3);
					}

					@Override
					public void onError(String error) {
						vPlayingAnim.setBackgroundResource(R.drawable.icon_voice_play3);
					}
				});
			}
		});
		return msgBodyView;
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		super.setMessage(chats, position);
		mChat = chats.get(position);
		if (mChat.message != null && mChat.message.getMsgBody() instanceof VoiceMsgBody) {
			// The pattern prints the number with no decimals followed by a double quote; for
			// example, a duration of 12 shows as 12".
			lbVoiceLength.setText(new DecimalFormat("#\"").format(((VoiceMsgBody) mChat.message.getMsgBody()).duration));
		} else {
			lbVoiceLength.setText("");
		}
	}
}
