/*
 * Represents a topic shown as an image that links to a URL, with optional share metadata;
 * getShareInfo packages the link and share fields into a ShareInfo.
 */
package com.solnovio.financing.model.topic;

import com.solnovio.financing.model.ShareInfo;

public class TopicImageLink extends BaseTopic {

    public String url;
    public String image;
    public int width;
    public int height;


    public String shareTitle;
    public String shareDesc;
    public String shareImg;
    public String shareTI;

    /**
     * Returns null unless shareImg, shareTitle and shareTI are all set. shareDesc may be null and
     * is copied as it is.
     */
    public ShareInfo getShareInfo() {
        ShareInfo shareInfo = null;
        if (shareImg != null && shareTitle != null && shareTI != null) {
            shareInfo = new ShareInfo();
            shareInfo.url = url;
            shareInfo.shareImg = shareImg;
            shareInfo.shareTitle = shareTitle;
            shareInfo.shareDesc = shareDesc;
            shareInfo.shareTI = shareTI;
        }
        return shareInfo;
    }
}
