/*
 * Maps a chat message to the row view that renders it, choosing by direction first and then by
 * content type. Incoming types are matched partly by prefix and partly by exact string, with a
 * generic incoming view for anything else. Outgoing types are matched by prefix and default to the
 * text bubble.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.Message;

public class ChatMsgViewHelper {
	
	public static View getMsgViewByMessage(Context context, ChatModel chat){
		Message msg = chat != null ? chat.message:null;
		
		FrameLayout msgView = null;
		// No chat or no message yields null rather than a view, so callers must handle a null
		// return.
		if( chat == null || msg == null ) {
			return msgView;
		}
		ChatModel.Direction msgDirection = chat.direction;
		String contentType = msg.contentType;
		
		if( msgDirection == null || contentType == null ) {
			return new ChatMsgUnknonwView(context);
		}
		
		// The "text" prefix has no slash, so any type starting with those four letters, such as
		// "text/plain", lands on the text view.
		if( msgDirection == ChatModel.Direction.Incoming ) {
			if( contentType.startsWith("text")){
				msgView = new ChatMsgIncommingText(context);
		
			}else if( contentType.startsWith("image/")){
				msgView = new ChatMsgIncommingImage(context);
		
			}else if( contentType.startsWith("audio/ilbc") || contentType.startsWith("audio/caf") ){
				msgView = new ChatMsgIncommingVoice(context);
				
			}else if( "request/intro".equals(contentType) || "request/hello".equals(contentType) ) {
				msgView = new ChatMsgInRequestView(context);
			
			}else if( "request/planApply".equals(contentType)) {
				msgView = new ChatMsgInRequestView(context);
			
			}else if( "request/refer".equals(contentType)) {
				msgView = new ChatMsgInRequestReferView(context);
			
			}else if( "link".equals(contentType) || "elink".equals(contentType)) {
				msgView = new ChatMsgInLinkView(context);
			
			}else if( "flink".equals(contentType)) {
				msgView = new ChatMsgInFLinkView(context);
			
			}else if( "notification/system".equals(contentType)) {
				msgView = new ChatMsgInNotificationView(context);
			
			}else {
				msgView = new ChatMsgIncommingUnknown(context);
			}
		}else if( msgDirection == ChatModel.Direction.OutGoing ) {
			if( contentType.startsWith("text")){
				msgView = new ChatMsgOutgoingText(context);
			
			}else if( contentType.startsWith("image/")){
				msgView = new ChatMsgOutgoingImage(context);
		
			}else if( contentType.startsWith("audio/")){
				msgView = new ChatMsgOutgoingVoice(context);
		
			}else if( contentType.startsWith("request/refer")){
				msgView = new ChatMsgOutRequestReferView(context);
				
			}else if( contentType.startsWith("request/planApply") || contentType.startsWith("request/hello") || contentType.startsWith("request/intro") ) {
				msgView = new ChatMsgOutRequest(context);
			
			}else{
				// Unmatched outgoing types, including links and notifications, are shown as text.
				msgView = new ChatMsgOutgoingText(context);
			}
		}else {
			msgView = new ChatMsgUnknonwView(context);
		}
		return msgView;
	
	}
	
}
