/*
 * Per-row container for a chat list. setMessage picks a child view for the message's direction and
 * content type, creating it through ChatMsgViewHelper the first time and caching it, then shows
 * only that child and passes the bind on to it. A recycled row therefore keeps one child per kind
 * of message it has displayed and switches between them by visibility instead of rebuilding.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.Message;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.view.base.IChatMessageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMsgView extends FrameLayout implements IChatMessageView {
	
	private List<ChatModel> mChats;
	private int mPosition;
	
	private View mContentView;
	
	public static final String TAG  = "ChatMsgView";
	
	private ContentObserver mMsgDeleteObserver;
	private ContentObserver mMsgUpdateObserver;
	private Uri mDeleteObserverUri;
	private Uri mUpdateObserverUri;
	
	/**
	 * Keyed by direction and the full content type, so text/plain and text/html get separate
	 * children even though the helper builds the same class for both.
	 */
	private Map<String, View> cacheMsgView = new HashMap<String, View>();
	
	
	public ChatMsgView(Context context) {
		super(context);
		init();
	}

	public ChatMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mContentView = new FrameLayout(getContext());
	}
	
	
	/**
	 * Hides every cached child except the one passed in.
	 */
	private void showMsgView(View willShowChildView) {
		for(String key: this.cacheMsgView.keySet()) {
			View childView = cacheMsgView.get(key);
			if( childView == willShowChildView ) {
				childView.setVisibility(View.VISIBLE);
			}else{
				childView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void setMessage( List<ChatModel> chats, int position ){
		mChats = chats;
		mPosition = position;
		ChatModel chat = chats.get(position);
		// chat.message must be non-null, because its contentType is read before any check.
		Message msg = chat.message;
		
		String cacheKey = chat.direction + ":" + msg.contentType;
		View msgView = cacheMsgView.get(cacheKey);
		if( msgView == null ) {
			msgView = ChatMsgViewHelper.getMsgViewByMessage(getContext(), chat);
			
			addView(msgView);
			// addView gives the child default layout params, so they exist here. Width is set to
			// fill the row and height to wrap the child's content.
			msgView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			msgView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			cacheMsgView.put(cacheKey, msgView);
		}
		showMsgView(msgView);
		if( msgView instanceof IChatMessageView ) {
			((IChatMessageView)msgView).setMessage(chats, position);
		}
	}

	
	@Override
	protected void onDetachedFromWindow() {
		Log.d("//",">>>>>>>>>>>>>>>>>>>>>ChatMsgView onDetachedFromWindow. msg：");
		super.onDetachedFromWindow();
	}
	
}
