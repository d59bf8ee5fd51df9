/*
 * Renders image chat messages. newView builds a ChatMsgImageView, and bindView hands each message
 * to its setMessage. setMessage picks a load URL and a decoded preview bitmap, starts an
 * asynchronous load through Universal Image Loader, and drives a cover and percentage panel. A
 * captured sending flag decides who controls that cover and panel: during an upload the final
 * block of setMessage sets them from the message's own progress, and otherwise the loader
 * callbacks do. Tapping the bubble opens SingleImageShowActivity for the best available URI, so a
 * tap only opens something after setMessage has stored the message body.
 */
package com.solnovio.financing.view.rongim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.SingleImageShowActivity;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.extra.BubbleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * The ProviderTag annotation ties this provider to ImageMessage content.
 */
@ProviderTag(messageContent = ImageMessage.class)
public class ChatMsgImageProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {
	
	
    /**
     * The cast holds only for views made by newView below; any other view type throws
     * ClassCastException.
     */
    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage data) {
    	((ChatMsgImageView)v).setMessage(v, position, content, data);    	
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        // The summary is a fixed string from the IM context's resources, the same for every image
        // message.
        return new SpannableString(RongContext.getInstance().getResources().getString(R.string.rc_message_content_image));
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        
    }

    @Override
    public void onItemLongClick(View view, int position, ImageMessage content, UIMessage message) {
        
    }

    @Override
    public View newView(Context context, ViewGroup group) {
    	// Each call creates a fresh view; the inner class is non-static, so every view keeps a
    	// reference to this provider.
    	ChatMsgImageView chatMsgImageView = new ChatMsgImageView(context);
        return chatMsgImageView;
    }
    
    public class ChatMsgImageView extends FrameLayout {
    	
    	private View msgBodyView = null;
		/**
		 * Set by setMessage and read by the click listener; it is null until the first bind, so an
		 * early tap does nothing.
		 */
		private ImageMessage msgBody;
		private BubbleImageView imgView;
		private View panelProgress;
		private TextView lbProgress;
		
    	/**
    	 * URL of the current load, overwritten on every bind; progress callbacks compare against
    	 * it to ignore updates for an earlier URL.
    	 */
    	private String loadingImgUrl;
    	private DisplayImageOptions displayImageOptions;
        private ImageSize imageSize;

		public ChatMsgImageView(Context context) {
			super(context);
			init();
		}
		public ChatMsgImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		public ChatMsgImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}
		
		/**
		 * Every constructor calls this, so the child views exist before any setMessage call.
		 */
		private void init() {
			View contentView = createMsgBodyView();
			addView(contentView);
		}
		
		public View createMsgBodyView() {
			// With a null parent the inflated root's own layout attributes are not applied, and
			// addView in init gives it default FrameLayout parameters.
			View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_incomming_image, null);
			
			this.imgView = (BubbleImageView) contentView.findViewById(R.id.imgView);
			this.panelProgress = contentView.findViewById(R.id.panelProgress);
			this.lbProgress = (TextView) contentView.findViewById(R.id.lbProgress);
			
			imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (msgBody != null) {
						// Picks the local URI first, then the remote one, then the thumbnail, so a
						// locally stored original wins over the network copy.
						String mImageUrl = null;
				        if (msgBody.getLocalUri() != null) {
				        	mImageUrl = ImageLoaderUtils.getFilePath(msgBody.getLocalUri().getPath());
				        } else if (msgBody.getRemoteUri() != null) {
				        	mImageUrl = msgBody.getRemoteUri().toString();
				        } else if (msgBody.getThumUri() != null) {
				        	mImageUrl = ImageLoaderUtils.getFilePath(msgBody.getThumUri().getPath());
				        }
			        	// No activity opens when none of the three URIs is set.
			        	if (mImageUrl != null && ! TextUtils.isEmpty(mImageUrl)) {
			        		Log.i("-----------image", mImageUrl);
			        		
			        		Intent intent = new Intent(getContext(), SingleImageShowActivity.class);
							intent.putExtra("imageUrl", mImageUrl);
							// The cast below requires the view to have been created with an
							// Activity context; an application context would throw
							// ClassCastException.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getContext().startActivity(intent);
							((Activity) getContext()).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			        	}
					}
				}
			});
			// A fixed 130 by 130 dp size converted to pixels, kept on the view together with the
			// common display options.
			imageSize = new ImageSize(ViewUtils.dp2px(130), ViewUtils.dp2px(130));
			displayImageOptions = ImageLoaderUtils.getCommonImageOptions();

			return contentView;
		}
		
		private String getImageUrl() {
	        // Chooses local, then thumbnail, then remote, unlike the click handler, which prefers
	        // remote over thumbnail; it returns null when no URI is set.
	        String mImageUrl = null;
			if (msgBody.getLocalUri() != null) {
	    		mImageUrl = ImageLoaderUtils.getFilePath(msgBody.getLocalUri().getPath());
	    	} else if (msgBody.getThumUri() != null) {
	    		mImageUrl = ImageLoaderUtils.getFilePath(msgBody.getThumUri().getPath());
	    	} else if (msgBody.getRemoteUri() != null) {
	    		mImageUrl = msgBody.getRemoteUri().toString();
	    	}
			return mImageUrl;
		}
		
		
		/**
		 * Can run many times on the same recycled view, so the arrow, the image load, the cover
		 * and the progress panel are all set again on each call.
		 */
		public void setMessage(View view, int position, ImageMessage msgBody, UIMessage message) {
			this.msgBody = msgBody;
			
			if (message.getMessageDirection() == Message.MessageDirection.SEND) {
	    		// Arrow location 1 for sent messages, 0 for every other direction.
	    		imgView.setArrowLocation(1);
	    	} else {
	    		imgView.setArrowLocation(0);
	    	}
			
			int progress = message.getProgress();
	    	Message.SentStatus status = message.getSentStatus();
			
			// Example: status SENDING with progress 40 gives sending true and a "40%" label;
			// SENDING at 100 counts as not sending, so the loader callbacks take over the cover.
			final boolean sending = status.equals(Message.SentStatus.SENDING) && progress < 100;
			
			// The load URL prefers the local file over the remote URI; with neither it is null and
			// is passed to the loader as is.
			if (msgBody.getLocalUri() != null) {
				loadingImgUrl = ImageLoaderUtils.getFilePath(msgBody.getLocalUri().getPath());
			} else if (msgBody.getRemoteUri() != null) {
				loadingImgUrl = msgBody.getRemoteUri().toString();
			} else {
				loadingImgUrl = null;
			}
			
			Bitmap previewBitmap = null;
			// Preview source order is inline Base64 data, then the thumbnail file, then the full
			// local file; it stays null when none is present or decoding returns null.
			if (msgBody.getBase64() != null && msgBody.getBase64().length() > 0) {
				final byte[] imgByts = Base64.decode(msgBody.getBase64(), Base64.DEFAULT);
				previewBitmap = BitmapFactory.decodeByteArray(imgByts, 0, imgByts.length);
			} else if (msgBody.getThumUri() != null) {
				String imageUrl = msgBody.getThumUri().getPath();
				previewBitmap = BitmapFactory.decodeFile(imageUrl);
			} else if (msgBody.getLocalUri() != null) {
				String imageUrl = msgBody.getLocalUri().getPath();
				previewBitmap = BitmapFactory.decodeFile(imageUrl);
			}

			boolean cacheOnDisk = true;

			// Only URLs that start with http keep disk caching; any other non-null URL turns it
			// off, and a null URL leaves it on.
			if (loadingImgUrl != null && !loadingImgUrl.startsWith("http")) {
				cacheOnDisk = false;
			}

			DisplayImageOptions opts = ImageLoaderUtils.getReceivedImageOptions(getContext(), previewBitmap, cacheOnDisk);
			// Both listeners read the final sending flag captured for this bind.
			ImageLoader.getInstance().displayImage(loadingImgUrl, imgView, opts, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					// During an upload these callbacks leave the cover and panel to the final
					// block of this method.
					if (! sending) {
						imgView.showCover(true);
					}
				}
				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					if (! sending) {
						imgView.showCover(false);
						panelProgress.setVisibility(View.GONE);
					}
				}
				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					if (! sending) {
						imgView.showCover(false);
						panelProgress.setVisibility(View.GONE);
					}
				}
				@Override
				public void onLoadingCancelled(String s, View view) {
					if (! sending) {
						imgView.showCover(false);
						panelProgress.setVisibility(View.GONE);
					}
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String s, View view, int current, int total) {
					if (! sending) {
						// Because the view is reused, a callback for a URL other than the current
						// loadingImgUrl hides the panel instead of showing a stale percentage.
						if (s != null && s.equals(loadingImgUrl)) {
							imgView.showCover(true);
							if (panelProgress.getVisibility() != View.VISIBLE) {
								panelProgress.setVisibility(View.VISIBLE);
							}
							// Example: current 512 of total 2048 gives 0.25 × 100 = 25, shown as
							// "25%"; the float cast keeps integer division from truncating the
							// ratio to 0.
							lbProgress.setText(String.valueOf( (int) (((float) current / total) * 100)) + "%");
							
						} else {
							imgView.showCover(false);
							if (panelProgress.getVisibility() != View.GONE) {
								panelProgress.setVisibility(View.GONE);
							}
						}
					}
				}
			});
			
			// Runs right after displayImage is called. During an upload it shows the cover with
			// the message's own progress; otherwise it clears both, and later loader progress may
			// show them again.
			if (sending) {
				imgView.showCover(true);
				panelProgress.setVisibility(View.VISIBLE);
				lbProgress.setText(String.valueOf(progress) + "%");
			} else {
				imgView.showCover(false);
				panelProgress.setVisibility(View.GONE);
			}
		}
    	
    }
}
