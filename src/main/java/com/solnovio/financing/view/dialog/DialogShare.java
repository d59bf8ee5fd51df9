/*
 * Builds a bottom-anchored, full-width share sheet whose two buttons share an app landing page to
 * WeChat, either as a chat message or to the timeline, plus a cancel button. The constructor
 * inflates the layout and wires cancel, and the static factories then set the optional title and
 * subtitle, attach a listener to each share button and show the dialog. Each share click builds
 * the landing URL, asks WeChatService to share it with a launcher-icon thumbnail, records a
 * share_app event through StatService and dismisses. The relation factories only compose texts and
 * delegate to the general factory.
 */
package com.solnovio.financing.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.relation.MyRelationshipResultActivity;
import com.solnovio.financing.model.User;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.WeChatService;
import com.solnovio.financing.utils.ImageUtils;
import com.tencent.stat.StatService;

import java.util.Properties;

public class DialogShare extends AlertDialog {
    /**
     * Inflated once in the constructor through init(), so the public views below exist before any
     * factory sets text or listeners; onCreate only attaches it.
     */
    public View contentView;
	public TextView lbTitle;
    public TextView lbSubTitle;
    /**
     * The share buttons get their listeners from the factories, not from init, so a bare
     * constructor leaves them inert.
     */
    public View btnShareSession;
    public View btnShareTimeLine;
    /**
     * Wired in init to dismiss, so cancelling needs no setup from callers.
     */
    public View btnCancel;

    public DialogShare(Context context) {
        super(context);
        // Touches outside the sheet never close it; onCreate later makes it cancelable, so the
        // back key and the cancel button still can.
        setCanceledOnTouchOutside(false);
        // Inflating here rather than in onCreate is what lets factories set texts and listeners
        // before show().
        init();
    }

    public static DialogShare shareApp(final Context ctx) {
        final DialogShare dialog = new DialogShare(ctx);
        // No title is set here, so the title label stays hidden as init left it.
        dialog.setSubTitle("把天天投推荐给\n正在创业或投资的朋友吧！");
        dialog.btnShareTimeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users share the bare landing URL; signed-in users get the account id
                // appended, e.g. userId 42 gives the URL followed by ?userId=42.
                String url = "http://www.share-landing.example/topic/app.html";
                String title;
                // The timeline share sends an empty description, unlike the chat-message share
                // below, which always sends one.
                String desc = "";
                if (AccountService.getInstance().isAuthed()) {
                    url += "?userId=" + String.valueOf(AccountService.getInstance().userId);
                    User me = AccountService.getInstance().me;
                    // Only signed-in users have their account name put into the %s of the
                    // invitation title.
                    title = String.format("我是%s，我正在天天投上融资，这里有资金也有好项目，邀请你一起来！", me.name);
                } else {
                    title = "我正在天天投上融资，这里有资金也有好项目，邀请你一起来！";
                }
                // 1 is passed from the timeline button and 0 from the session button below,
                // matching the share_to label tracked right after; the thumbnail is null if
                // decoding failed.
                WeChatService.getInstance().shareWebPage(ctx, 1,
                        url,
                        title,
                        desc, dialog.getAppThumb(R.drawable.ic_launcher));
                // The event is keyed by target and purpose; this factory always reports the
                // purpose install.
                Properties p = new Properties();
                p.put("share_to", "wx_timeline");
                p.put("share_for", "install");
                StatService.trackCustomKVEvent(ctx, "share_app", p);
                // Dismissal follows the share call whatever it returned, so the sheet closes after
                // every share tap.
                dialog.dismiss();
            }
        });
        dialog.btnShareSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.share-landing.example/topic/app.html";
                String title;
                String desc;
                if (AccountService.getInstance().isAuthed()) {
                    url += "?userId=" + String.valueOf(AccountService.getInstance().userId);
                    User me = AccountService.getInstance().me;
                    title = String.format("我是%s，我正在天天投上融资，这里有资金也有好项目，邀请你一起来！", me.name);
                    desc = "天天投-创业第一站，30万平米免费场地，10亿元种子资金，投融资必备APP";
                } else {
                    title = "我正在天天投上融资，这里有资金也有好项目，邀请你一起来";
                    desc = "天天投-创业第一站，30万平米免费场地，10亿元种子资金，投融资必备APP";
                }
                WeChatService.getInstance().shareWebPage(ctx, 0,
                        url,
                        title,
                        desc, dialog.getAppThumb(R.drawable.ic_launcher));
                Properties p = new Properties();
                p.put("share_to", "wx_session");
                p.put("share_for", "install");
                StatService.trackCustomKVEvent(ctx, "share_app", p);
                dialog.dismiss();
            }
        });
        // Gravity and the slide animation are set before show(); the padding and the full-width
        // layout are applied after show(), once onCreate has attached the content, and written
        // back with setAttributes.
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.PopupBottomAnimation);
        dialog.show();
        // Removes the window decor's padding so the content can reach the screen edges once the
        // width is MATCH_PARENT.
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        return dialog;
    }

    /**
     * General form: a null title or subtitle hides that label, shareTitle and shareContent become
     * the shared text, and a non-null shareFor becomes the tracked share_for value.
     */
    public static DialogShare shareApp(final Context ctx, String title, String subTitle, final String shareTitle, final String shareContent, final String shareFor) {
        final DialogShare dialog = new DialogShare(ctx);
        dialog.setTitle(title);
        dialog.setSubTitle(subTitle);
        dialog.btnShareTimeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.share-landing.example/topic/app.html";
                // Unlike the no-argument factory, the account only changes the URL here; the
                // shared texts come from the caller unchanged.
                if (AccountService.getInstance().isAuthed()) {
                    url += "?userId=" + String.valueOf(AccountService.getInstance().userId);
                }
                // The timeline share passes shareTitle as both title and description, so
                // shareContent reaches only chat-message shares.
                WeChatService.getInstance().shareWebPage(ctx, 1,
                        url,
                        shareTitle,
                        shareTitle, dialog.getAppThumb(R.drawable.ic_launcher));
                Properties p = new Properties();
                p.put("share_to", "wx_timeline");
                // Properties is a Hashtable, which throws NullPointerException on a null value, so
                // share_for is left out when shareFor is null.
                if (shareFor != null) {
                    p.put("share_for", shareFor);
                }
                StatService.trackCustomKVEvent(ctx, "share_app", p);
                dialog.dismiss();
            }
        });
        dialog.btnShareSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.share-landing.example/topic/app.html";
                if (AccountService.getInstance().isAuthed()) {
                    url += "?userId=" + String.valueOf(AccountService.getInstance().userId);
                }
                WeChatService.getInstance().shareWebPage(ctx, 0,
                        url,
                        shareTitle,
                        shareContent, dialog.getAppThumb(R.drawable.ic_launcher));
                Properties p = new Properties();
                p.put("share_to", "wx_session");
                if (shareFor != null) {
                    p.put("share_for", shareFor);
                }
                StatService.trackCustomKVEvent(ctx, "share_app", p);
                dialog.dismiss();
            }
        });
        // Same window setup and ordering as the no-argument factory: style before show(), size and
        // padding after.
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.PopupBottomAnimation);
        dialog.show();
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        return dialog;
    }

    /**
     * Reads the account name without checking isAuthed, so it expects AccountService.me to be set;
     * a null me throws NullPointerException while the title is built.
     */
    public static DialogShare shareAppWhenRelationNone(final Context ctx) {

        String shareTitle = "我是" + AccountService.getInstance().me.name
                + "，正在天天投上找熟人投融资，邀你加入为我拓展人脉";
        String shareContent = "天天投-创业第一站，30万平米免费场地，10亿元种子资金，投融资必备APP。";

        // Shares are tracked with share_for relation_none.
        return shareApp(ctx, "拓展人脉", "邀请好友一起来，拓展你的二度人脉\n熟人圈投融资更靠谱", shareTitle, shareContent, "relation_none");
    }

    /**
     * rank.brag picks the wording: true gives a bragging title tagged relation_brag, false an
     * invitation to help grow contacts tagged relation_promotion; both subtitles show rank.rank,
     * e.g. rank 3 puts 第3名 in the subtitle. Like the method above, it expects AccountService.me to
     * be set.
     */
    public static DialogShare shareAppWhenRelationRank(final Context ctx, MyRelationshipResultActivity.Rank rank) {
        DialogShare share;
        if (rank.brag){
            String shareTitle = "我是" + AccountService.getInstance().me.name
                    + "，我的人脉在好友中排第" + String.valueOf(rank.rank) + "名，你也来天天投找熟人投融资吧";
            String shareContent = "天天投-创业第一站，30万平米免费场地，10亿元种子资金，投融资必备APP。";
            share = shareApp(ctx, "低调炫耀", "你的人脉在好友中排第" + String.valueOf(rank.rank) + "名\n分享到朋友圈炫耀一下", shareTitle, shareContent, "relation_brag");
        }else{
            String shareTitle = "我是" + AccountService.getInstance().me.name
                    + "，正在天天投上找熟人投融资，邀你加入为我拓展人脉";
            String shareContent = "天天投-创业第一站，30万平米免费场地，10亿元种子资金，投融资必备APP。";
            share = shareApp(ctx, "求人脉", "你的人脉在好友中排第" + String.valueOf(rank.rank) + "名\n分享到朋友圈，获取更多人脉", shareTitle, shareContent, "relation_promotion");
        }
        return share;
    }

    /**
     * Both labels start hidden, so a factory that sets neither shows only the buttons.
     */
    private void init() {
        contentView = (View) LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_app, null, false);
        lbTitle = (TextView) contentView.findViewById(R.id.lbTitle);
        lbSubTitle = (TextView) contentView.findViewById(R.id.lbSubTitle);
        btnShareSession = contentView.findViewById(R.id.btnShareSession);
        btnShareTimeLine = contentView.findViewById(R.id.btnShareTimeline);
        btnCancel = contentView.findViewById(R.id.btnCancel);
        lbTitle.setVisibility(View.GONE);
        lbSubTitle.setVisibility(View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent drawable replaces the default dialog frame so the inflated layout's own
        // background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // contentView must already exist here, which the constructor's call to init guarantees.
        setContentView(contentView);
        setCancelable(true);
    }

    /**
     * Decodes the drawable, scales it to 128×128 with ImageUtils and converts it to bytes; any
     * Exception or OutOfMemoryError is printed and null returned, and callers pass that null on to
     * the share.
     */
    private byte[] getAppThumb(int thumbRes) {
        try {
            Bitmap thumbBmp = BitmapFactory.decodeResource(getContext().getResources(), thumbRes);
            // 压缩图片
            thumbBmp = ImageUtils.scaleImage(thumbBmp, 128, 128);

            // 转换成bytes
            return ImageUtils.bmpToByteArray(thumbBmp, true);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A null title hides the label instead of showing empty text; calls with a String argument
     * land here, on the label, rather than on the dialog's own window title.
     */
    public void setTitle(String title) {
        if (title != null) {
            lbTitle.setVisibility(View.VISIBLE);
            lbTitle.setText(title);
        } else {
            lbTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors setTitle: null hides the subtitle, anything else shows it, including multi-line text
     * with \n.
     */
    public void setSubTitle(String subTitle) {
        if (subTitle == null) {
            lbSubTitle.setVisibility(View.GONE);
        } else {
            lbSubTitle.setVisibility(View.VISIBLE);
            lbSubTitle.setText(subTitle);
        }
    }
}
