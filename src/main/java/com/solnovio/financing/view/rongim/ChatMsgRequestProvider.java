/*
 * Base provider for request messages: newView creates a ChatMsgRequestView, and bindView passes
 * each RequestMsgBody to its setMessage. getContentSummary builds the one-line conversation
 * preview. The tagged subclasses only bind this behavior to their own message types.
 */
package com.solnovio.financing.view.rongim;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.solnovio.financing.model.message.RequestHelloMsgBody;
import com.solnovio.financing.model.message.RequestMsgBody;
import com.solnovio.financing.model.message.RequestReferMsgBody;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

public class ChatMsgRequestProvider extends IContainerItemProvider.MessageProvider<RequestMsgBody> {
	
    @Override
    public void bindView(View v, int position, RequestMsgBody content, UIMessage data) {
    	// Only views from newView can be cast here.
    	ChatMsgRequestView msgBodyView = (ChatMsgRequestView) v;
    	msgBodyView.setMessage(v, position, content, data);
    }

    @Override
    public Spannable getContentSummary(RequestMsgBody data) {
    	SpannableString str;
    	try {
    		String text;
    		if (data instanceof RequestHelloMsgBody) {
    			// A reqId of 0 or less picks the first-person wording, and a positive reqId picks
    			// the incoming wording. For example, a hello body with reqId 0 gets the 你发起了约谈
    			// prefix before its title.
    			if (data.reqId <= 0) {
    				text = "你发起了约谈 " + data.title;
    			} else {
    				text = "约谈请求 " + data.title;
    			}
    		} else if (data instanceof RequestReferMsgBody) {
    			// Refer summaries quote the body's subtitle rather than its title, with the same
    			// reqId split.
    			if (data.reqId <= 0) {
    				text = "你提交了一个项目“" + ((RequestReferMsgBody) data).subtitle + "”";
    			} else {
    				text = "向你提交了项目“" + ((RequestReferMsgBody) data).subtitle + "”";
    			}
    		} else {
    			text = data.title;
    		}
    		str = new SpannableString(text);
    	} catch (Exception e) {
    		// Any exception while building the text yields an empty summary instead of
    		// propagating.
    		e.printStackTrace();
    		str = new SpannableString("");
    	}
    	return str;
    }

    @Override
    public void onItemClick(View view, int position, RequestMsgBody content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, RequestMsgBody content, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
    	View mMsgBodyView = new ChatMsgRequestView(context);
        return mMsgBodyView;
    }
    
}
