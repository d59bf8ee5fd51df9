package com.solnovio.financing.im.model.message.msgbody;

import com.solnovio.financing.model.message.MsgBody;

/**
 * 图片消息体 (img element): imgLocalPath is a "file://" path kept only locally, base64 a preview.
 */
public class ImageMsgBody extends MsgBody {
    public String url;
    public String imgLocalPath;
    public int width;
    public int height;
    public String base64;

    @Override
    public String getContentType() {
        return "image/png";
    }
}
