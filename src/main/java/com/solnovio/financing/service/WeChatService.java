/*
 * Builds WeChat web-page share requests for startups and investors and sends them through one
 * lazily created and registered IWXAPI. Each public share method turns a model into a link under
 * WEB_URL, a title, a description and an image URL, then calls the asynchronous shareWebPage. That
 * method first loads the image at thumbnail size and only then sends; with no image URL, or when
 * the load fails, it sends with the fallback thumb instead. The last overload assembles the
 * WXMediaMessage and the request and sends them through getWxapi, so the first share also
 * registers the app id.
 */
package com.solnovio.financing.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.utils.ImageUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录与分享。scene 0 分享给好友，1 分享到朋友圈。
 */
public class WeChatService {
    // 微信开放平台分配的AppID
    private static final String APP_ID = "wx0000000000000000";
    private static final String WEB_URL = "http://www.financing-app.example";
    // 微信缩略图边长上限
    private static final int THUMB_SIZE = 128;

    private static WeChatService instance = null;

    public static WeChatService getInstance() {
        if (instance == null) {
            instance = new WeChatService();
        }
        return instance;
    }

    private IWXAPI wxapi;

    /**
     * Created and registered together, only on the first call; later calls return the cached API
     * and ignore their ctx.
     */
    public IWXAPI getWxapi(Context ctx) {
        if (wxapi == null) {
            // The application context is used, so the cached API holds no reference to the
            // Activity that was passed in.
            wxapi = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), APP_ID);
            wxapi.registerApp(APP_ID);
        }
        return wxapi;
    }

    public void shareStartup(Context ctx, Startup startup, int scene) {
        // For example, startup id 42 gives WEB_URL + "/startups/42". The image URL comes from
        // MediaUtils.logos, and the fallback thumb is null, so a failed load sends no thumbnail.
        shareWebPage(ctx, scene, WEB_URL + "/startups/" + startup.id, startup.name, startup.concept,
                MediaUtils.logos(startup.logo), null);
    }

    public void shareInvestor(Context ctx, User user, int scene) {
        shareWebPage(ctx, scene, WEB_URL + "/users/" + user.id, user.name, user.intro,
                MediaUtils.logos(user.photo), null);
    }

    /**
     * type 1 分享给好友，2 分享到朋友圈。
     */
    public void shareStartupInfo(Context ctx, Startup startup, int type, String title, String desc) {
        // Any type other than 2, including 1 or 0, maps to the chat-session scene.
        int scene = type == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        shareWebPage(ctx, scene, WEB_URL + "/startups/" + startup.id, title, desc,
                MediaUtils.logos(startup.logo), null);
    }

    /**
     * 先下载imgUrl作为缩略图；没有图片地址或下载失败时用thumb（可为null）。
     */
    public void shareWebPage(final Context ctx, final int scene, final String url, final String title,
            final String desc, String imgUrl, final byte[] thumb) {
        // A null or empty image URL skips loading and sends at once with the fallback thumb.
        if (imgUrl == null || imgUrl.length() == 0) {
            shareWebPage(ctx, scene, url, title, desc, thumb);
            return;
        }
        // loadImage returns immediately and the request is sent later from one of the callbacks
        // below, so the share happens after this method has returned.
        ImageLoader.getInstance().loadImage(imgUrl, new ImageSize(THUMB_SIZE, THUMB_SIZE),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded bitmap is scaled to the THUMB_SIZE square bounds and encoded
                        // to bytes for thumbData.
                        Bitmap thumbBmp = ImageUtils.scaleImage(loadedImage, THUMB_SIZE, THUMB_SIZE);
                        shareWebPage(ctx, scene, url, title, desc, ImageUtils.bmpToByteArray(thumbBmp, false));
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure the caller's thumb is used as it is, null included.
                        shareWebPage(ctx, scene, url, title, desc, thumb);
                    }
                });
    }

    public void shareWebPage(Context ctx, int scene, String url, String title, String desc, byte[] thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // thumb is set as given, so a null thumb leaves thumbData null.
        msg.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // scene is passed straight through; the class comment lists 0 for friends and 1 for the
        // timeline.
        req.scene = scene;
        getWxapi(ctx).sendReq(req);
    }
}
