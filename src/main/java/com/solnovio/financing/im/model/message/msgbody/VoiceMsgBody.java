package com.solnovio.financing.im.model.message.msgbody;

import com.solnovio.financing.model.message.MsgBody;

/**
 * 语音消息体 (voicemsg element): duration in seconds; localPath and hasListen are kept only locally.
 */
public class VoiceMsgBody extends MsgBody {
    public String url;
    public float duration;
    public String localPath;
    public Boolean hasListen;

    @Override
    public String getContentType() {
        return "audio/caf";
    }
}
