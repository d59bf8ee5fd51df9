/*
 * Shows an incoming image message in a bubble. A local file is preferred when it exists and is
 * non-empty; otherwise the remote URL is loaded, with any inline base64 preview passed to the
 * loader options. While the remote image downloads, a cover and a percentage label are shown, and
 * they are hidden again however the load ends. Tapping the image opens a full-screen viewer on the
 * address currently held in mImageUrl.
 */
package com.solnovio.financing.view.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.SingleImageShowActivity;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.ImageMsgBody;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.extra.BubbleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.List;

/**
 * 入 图片信息
 * 
 */
public class ChatMsgIncommingImage extends ChatMsgIncomming {

	private View mMsgBodyView = null;

	/**
	 * Address of the image now shown, local path or remote URL. The click handler uses it, and
	 * progress updates for any other address are ignored.
	 */
	private String mImageUrl;
	private BubbleImageView imgView;
	private View panelProgress;
	private TextView lbProgress;
	private DisplayImageOptions displayImageOptions;
	private ImageSize imageSize;

	public ChatMsgIncommingImage(Context context) {
		super(context);
	}

	public ChatMsgIncommingImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatMsgIncommingImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public View createMsgBodyView() {
		mMsgBodyView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_incomming_image, null);
		imgView = (BubbleImageView) mMsgBodyView.findViewById(R.id.imgView);
		panelProgress = mMsgBodyView.findViewById(R.id.panelProgress);
		lbProgress = (TextView) mMsgBodyView.findViewById(R.id.lbProgress);

		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mImageUrl)) {
					Intent intent = new Intent(getContext(), SingleImageShowActivity.class);
					intent.putExtra("imageUrl", mImageUrl);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(intent);
					((Activity)getContext()).overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
				}
			}
		});

		// Decode target for local images: 130 dp square, converted to pixels.
		imageSize = new ImageSize(ViewUtils.dp2px(130), ViewUtils.dp2px(130));
		displayImageOptions = ImageLoaderUtils.getCommonImageOptions();
		return mMsgBodyView;
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {

		super.setMessage(chats, position);

		ChatModel chat = chats.get(position);
		if (chat != null && chat.message.getMsgBody() instanceof ImageMsgBody) {
			ImageMsgBody msgBody = (ImageMsgBody) chat.message.getMsgBody();

			boolean hasLogImage = false;

			// The first seven characters of the stored local path are dropped to get the file
			// system path; paths of seven characters or fewer count as no local image.
			if (msgBody.imgLocalPath != null && msgBody.imgLocalPath.length() > 7) {
				File imageFile = new File(msgBody.imgLocalPath.substring(7));
				if (imageFile.exists() && imageFile.length() > 0) {
					hasLogImage = true;
					mImageUrl = msgBody.imgLocalPath;

					// A pending remote load on this recycled view is cancelled first, so its later
					// result cannot replace the local image.
					ImageLoader.getInstance().cancelDisplayTask(imgView);
					// The local image is decoded synchronously on the calling thread at the 130 dp
					// target size.
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(msgBody.imgLocalPath, imageSize, displayImageOptions);
					imgView.setImageBitmap(bitmap);
				}
			}

			if (!hasLogImage) {
				mImageUrl = msgBody.url;

				Bitmap previewBitmap = null;
				// The preview is decoded only when base64 text is present; otherwise null goes to
				// the received-image options.
				if (msgBody.base64 != null && msgBody.base64.length() > 0) {
					byte[] imgByts = Base64.decode(msgBody.base64, Base64.DEFAULT);
					previewBitmap = BitmapFactory.decodeByteArray(imgByts, 0, imgByts.length);
				}

				ImageLoader.getInstance().displayImage(msgBody.url, imgView, ImageLoaderUtils.getReceivedImageOptions(getContext(), previewBitmap, true),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// Only the cover is shown at start; the percentage panel appears
								// with the first progress update.
								imgView.showCover(true);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								imgView.showCover(false);
								panelProgress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								imgView.showCover(false);
								panelProgress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								imgView.showCover(false);
								panelProgress.setVisibility(View.GONE);
							}
						}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// Progress shows only for the URL this row currently holds; an update from
						// a load started for an earlier binding hides the panel instead. For
						// example, current 512 of total 2048 gives (int)(0.25 * 100) = 25, shown
						// as 25%.
						if (imageUri != null && imageUri.equals(mImageUrl)) {
							imgView.showCover(true); 
							panelProgress.setVisibility(View.VISIBLE);
							lbProgress.setText(String.valueOf((int) ((float) current / total * 100)) + "%");
						} else {
							imgView.showCover(false);
							panelProgress.setVisibility(View.GONE);
						}
					}
				});
			}
		}

	}

}
