/*
 * Supplies the Rong IM list with views for TextMessage content. newView creates a ChatMsgTextView,
 * and bindView casts the recycled view back and passes it the message. getContentSummary gives the
 * text shown in the conversation list. Item clicks and long clicks do nothing here; copying is
 * handled by a long-press listener on the bubble inside ChatMsgTextView, which opens a confirm
 * dialog and puts the message text on the clipboard.
 */
package com.solnovio.financing.view.rongim;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.helper.TextViewHelper;
import com.solnovio.financing.view.dialog.DialogConfirm;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.util.AndroidEmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * 渲染聊天的文本信息
 */
@ProviderTag(messageContent = TextMessage.class)
public class ChatMsgTextProvider
        extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View mMsgBodyView = new ChatMsgTextProvider.ChatMsgTextView(context);

        return mMsgBodyView;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage data) {
        // The cast relies on the view having been created by newView above.
        ChatMsgTextProvider.ChatMsgTextView contentView = (ChatMsgTextProvider.ChatMsgTextView)v;
        contentView.setMessage(v, position, content, data);
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        // A null message or null content yields a null summary instead of throwing.
        if (data == null || data.getContent() == null) {
            return null;
        }
        // Content passes through AndroidEmoji.ensure before being wrapped as a Spannable.
        return new SpannableString(AndroidEmoji.ensure((data.getContent())));
    }


    /**
     * Left empty; the copy action is attached to the bubble itself in ChatMsgTextView.
     */
    @Override
    public void onItemClick(View view, int i, TextMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int i, TextMessage content, UIMessage message) {

    }

    /**
     * Text bubble view: inflated and wired once in init, then rebound through setMessage.
     */
    public static class ChatMsgTextView extends FrameLayout {
        private TextMessage msgBody = null;
        private View msgBodyView;
        private TextView txtMsg;

        public ChatMsgTextView(Context context) {
            super(context);
            init();
        }

        public ChatMsgTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ChatMsgTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            View contentView = createMsgBodyView();
            addView(contentView);
        }

        public View createMsgBodyView() {
            // The same layout serves both directions; only the background chosen in setMessage
            // differs.
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_incomming_text, null);
            this.msgBodyView = contentView.findViewById(R.id.vMsgBody);
            this.txtMsg = (TextView) contentView.findViewById(R.id.txtMsg);
            msgBodyView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Shows a 复制消息 ("copy message") dialog with 复制 ("copy") and 取消 ("cancel")
                    // buttons. The text is read when copy is pressed, so it is whatever the view
                    // shows at that moment.
                    new DialogConfirm(ChatMsgTextView.this.getContext()).show("复制消息", null, "复制", new DialogConfirm.OnClickListener() {
                        @Override
                        public boolean onClick(AlertDialog dialog) {
                            ClipboardManager clip = (ClipboardManager) getContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            // The message text is used as both the clip label and the clip
                            // content.
                            clip.setPrimaryClip(ClipData.newPlainText(txtMsg.getText()
                                    .toString(), txtMsg.getText().toString()));
                            return false;
                        }
                    }, "取消", null, true);
                    // Returning true consumes the long press so no ordinary click follows.
                    return true;
                }
            });
            return contentView;
        }

        /**
         * uiMessage must be non-null because its direction picks the incoming or outgoing
         * background.
         */
        public void setMessage(View view, int position, TextMessage msgBody, UIMessage uiMessage) {
            this.msgBody = msgBody;
            if(uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE){
                msgBodyView.setBackgroundResource(R.drawable.chat_msg_incoming);
            }else{
                msgBodyView.setBackgroundResource(R.drawable.chat_msg_outgoing);
            }
            TextViewHelper.setText(this.txtMsg, msgBody.getContent());
        }
    }
}
