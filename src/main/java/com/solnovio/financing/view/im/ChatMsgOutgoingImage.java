package com.solnovio.financing.view.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.SingleImageShowActivity;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.ImageMsgBody;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.view.extra.BubbleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 出 图片信息: the local picture when it is still there, else the uploaded one; a tap shows it full screen.
 */
public class ChatMsgOutgoingImage extends ChatMsgOutgoing {

	private BubbleImageView imgView;
	private String mImageUrl;

	public ChatMsgOutgoingImage(Context context) {
		super(context);
	}

	@Override
	public View createMsgBodyView() {
		// This reuses the incoming image layout, with its progress panel hidden.
		View msgBodyView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_incomming_image, null);
		msgBodyView.findViewById(R.id.panelProgress).setVisibility(View.GONE);
		imgView = (BubbleImageView) msgBodyView.findViewById(R.id.imgView);
		imgView.setArrowLocation(1);
		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing opens until setMessage has stored a non-empty address.
				if (!TextUtils.isEmpty(mImageUrl)) {
					Intent intent = new Intent(getContext(), SingleImageShowActivity.class);
					intent.putExtra("imageUrl", mImageUrl);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(intent);
					((Activity) getContext()).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
				}
			}
		});
		return msgBodyView;
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		super.setMessage(chats, position);
		ChatModel chat = chats.get(position);
		if (chat.message != null && chat.message.getMsgBody() instanceof ImageMsgBody) {
			ImageMsgBody msgBody = (ImageMsgBody) chat.message.getMsgBody();
			// The first seven characters of the path are dropped before the file check. A path of
			// seven characters or fewer always counts as not local, and the uploaded URL is used
			// instead.
			boolean local = msgBody.imgLocalPath != null && msgBody.imgLocalPath.length() > 7
					&& new File(msgBody.imgLocalPath.substring(7)).exists();
			// The stored value keeps the full local path, prefix included, and that is what both
			// the loader and the viewer receive.
			mImageUrl = local ? msgBody.imgLocalPath : msgBody.url;
			ImageLoader.getInstance().displayImage(mImageUrl, imgView, ImageLoaderUtils.getCommonImageOptions());
		}
	}
}
