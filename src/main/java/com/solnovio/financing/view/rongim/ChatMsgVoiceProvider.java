/*
 * Supplies the Rong IM list with views for VoiceMsgBody messages. newView inflates the item and
 * stores a ViewHolder as its tag, which bindView and onItemClick read back. bindView sizes the
 * bubble from the duration, puts the seconds label on the side matching the direction, and shows
 * an unread dot on received voices not yet listened to. onItemClick plays the voice through
 * VoicePlayService with a direction-specific animation; when playback starts, the message is
 * marked listened, the status is stored and an event is posted.
 */
package com.solnovio.financing.view.rongim;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.message.VoiceMsgBody;
import com.solnovio.financing.service.VoicePlayService;
import com.solnovio.financing.utils.Log;
import com.googlecode.androidilbc.AudioPlayer;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 渲染聊天中的语音信息
 */
@ProviderTag(messageContent = VoiceMsgBody.class)
public class ChatMsgVoiceProvider
        extends IContainerItemProvider.MessageProvider<VoiceMsgBody> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_voice_message , null);
        ViewHolder holder = new ViewHolder();
        holder.left = (TextView) view.findViewById(R.id.rc_left);
        holder.right = (TextView) view.findViewById(R.id.rc_right);
        holder.img = (ImageView) view.findViewById(R.id.rc_img);
        holder.unread = (ImageView) view.findViewById(R.id.rc_voice_unread);
        // The holder stored as the tag is how bindView and onItemClick find the child views of a
        // recycled item.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, VoiceMsgBody content, UIMessage message) {

        ViewHolder holder = (ViewHolder) v.getTag();
        int length = 0;
        int seconds = 0;
        // Duration is a seconds string parsed as a float, and the width is (duration*2+60) dp in
        // pixels. For example, "10" at density 2.0 gives (20+60)*2 = 160 px. A null or empty
        // duration leaves width and seconds at 0; a non-numeric one throws.
        if(null!=content.duration&&content.duration.length()>0){
            length = (int) ((Float.parseFloat(content.duration) * 2 + 60) * v.getResources().getDisplayMetrics().density);
            seconds = (int) Float.parseFloat(content.duration);
        }
        holder.img.getLayoutParams().width = length;
        if(message.getMessageDirection() == Message.MessageDirection.SEND){
            // Sent voice shows its length on the left label, truncated to whole seconds: "10.7"
            // shows 10". A null or empty duration shows 0".
            holder.left.setText(seconds + "\"");
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.GONE);
            holder.unread.setVisibility(View.GONE);
            rightSet(holder, content);
        }else{
            holder.right.setText(seconds + "\"");
            holder.right.setVisibility(View.VISIBLE);
            holder.left.setVisibility(View.GONE);
            // The unread dot stays visible until the received status reports listened.
            if (!message.getReceivedStatus().isListened()){
                holder.unread.setVisibility(View.VISIBLE);
            }else {
                holder.unread.setVisibility(View.GONE);
            }
            leftSet(holder, content);
        }
    }

    @Override
    public Spannable getContentSummary(VoiceMsgBody voiceMsgBody) {
        return new SpannableString("语音消息");
    }


    @Override
    public void onItemClick(View view, int i, VoiceMsgBody content, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        AnimationDrawable animationDrawable;
        // Sent voices use the left-facing animation and received voices the other one, matching
        // rightSet and leftSet.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            animationDrawable = (AnimationDrawable) view.getContext().getResources().getDrawable(R.drawable.msg_voice_play_left);
        } else {
            animationDrawable = (AnimationDrawable) view.getContext().getResources().getDrawable(R.drawable.msg_voice_play);
        }
        holder.img.setImageDrawable(animationDrawable);

        String url;
        // A non-empty local file path is preferred over the remote url.
        if(null!=content.localPath&&content.localPath.length()>0){
            url = content.localPath;
        }else{
            url = content.url;
        }
        final AnimationDrawable drawable = animationDrawable;
        AudioPlayer.PLayListener pLayListener = new AudioPlayer.PLayListener() {
            @Override
            public void onStart() {
                Log.i(">>>>>>>>>>voice ", "start");
                drawable.start();
                holder.unread.setVisibility(View.GONE);
                // Marks the message listened, writes the status through the IM client, and posts
                // MessageListenedEvent so other views can update.
                message.getReceivedStatus().setListened();
                RongIMClientWrapper.getInstance().setMessageReceivedStatus(message.getMessageId(),
                        message.getReceivedStatus());
                RongContext.getInstance().getEventBus().post(new Event.MessageListenedEvent(message.getConversationType(),
                        message.getTargetId(), message.getMessageId()));
            }

            @Override
            public void onFinished() {
                Log.i(">>>>>>>>>>voice ", "finish");
                drawable.stop();
                // Restores the static icon that matches the direction once playback ends.
                if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                    holder.img.setImageDrawable(holder.img.getResources().getDrawable(R.drawable.icon_voice_left3));
                }else{
                    holder.img.setImageDrawable(holder.img.getResources().getDrawable(R.drawable.icon_voice_play3));
                }
            }

            @Override
            public void onError(String err) {
                Log.i(">>>>>>>>>>voice ", "onerror");
                // Only the animation is stopped; the icon is not reset here.
                drawable.stop();
            }
        };
        VoicePlayService.getInstance().play(view.getContext(),url,pLayListener);

    }

    @Override
    public void onItemLongClick(View view, int i, VoiceMsgBody content, UIMessage message) {
    }

    /**
     * Child views of one voice item, looked up once in newView.
     */
    class ViewHolder {
        TextView left;
        TextView right;
        ImageView img;
        ImageView unread;
    }


    /**
     * Received side: an empty url shows a running play animation, otherwise the static play icon,
     * on the incoming bubble background.
     */
    private void leftSet(ViewHolder holder, VoiceMsgBody voice) {
        if (TextUtils.isEmpty(voice.url)){
            AnimationDrawable anim = (AnimationDrawable) holder.img.getResources()
                    .getDrawable(R.drawable.msg_voice_play);
            holder.img.setImageDrawable(anim);
            anim.start();
        }else {
            holder.img.setImageDrawable(holder.img.getResources().getDrawable(R.drawable.icon_voice_play3));
        }

        holder.img.setBackgroundResource(R.drawable.chat_msg_incoming);
    }

    /**
     * Sent side: same rule as leftSet, using the left-facing drawables and the outgoing
     * background.
     */
    private void rightSet(ViewHolder holder, VoiceMsgBody voice) {
        if (TextUtils.isEmpty(voice.url)){
            AnimationDrawable anim = (AnimationDrawable) holder.img.getResources()
                    .getDrawable(R.drawable.msg_voice_play_left);
            holder.img.setImageDrawable(anim);
            anim.start();
        }else{
            holder.img.setImageDrawable(holder.img.getResources().getDrawable(R.drawable.icon_voice_left3));
        }

        holder.img.setBackgroundResource(R.drawable.chat_msg_outgoing);
    }
}
