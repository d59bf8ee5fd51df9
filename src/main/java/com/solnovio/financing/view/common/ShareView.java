/*
 * A share panel for a Startup or a User, plus a static showSharePanel. showSharePanel wraps the
 * panel in an anonymous BaseSlideFromBottomPopWindow and shows it over the activity's content
 * view. It attaches the button listeners after showing. Each share button calls WeChatService, 0
 * for the session button and 1 for the timeline button, then dismisses. setShareEntity picks the
 * title.
 */
package com.solnovio.financing.view.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.service.WeChatService;

public class ShareView extends FrameLayout {
    /**
     * context must be an Activity because of the cast below. If the entity is neither a Startup
     * nor a User, the share buttons only dismiss the panel.
     */
    public static void showSharePanel(Context context, Object shareEntity) {
        final ShareView shareView = new ShareView(context);
        shareView.setShareEntity(shareEntity);
        final BaseSlideFromBottomPopWindow popWindow = new BaseSlideFromBottomPopWindow(context) {
            @Override
            protected View buildContentView() {
                return shareView;
            }
        };
        // Uses the activity window's content root as the parent the pop-up is shown against.
        popWindow.show(((Activity) context).getWindow().findViewById(android.R.id.content));
        shareView.btnShareSession.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners test the captured shareEntity parameter, so they act on whatever
                // was passed here.
                if (shareEntity instanceof Startup) {
                    Startup startup = (Startup) shareEntity;
                    WeChatService.getInstance().shareStartup(context, startup, 0);
                } else if (shareEntity instanceof User) {
                    User user = (User) shareEntity;
                    WeChatService.getInstance().shareInvestor(context, user, 0);
                }
                popWindow.dismiss();
            }
        });

        shareView.btnShareTimeline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareEntity instanceof Startup) {
                    Startup startup = (Startup) shareEntity;
                    WeChatService.getInstance().shareStartup(context, startup, 1);
                } else if (shareEntity instanceof User) {
                    User user = (User) shareEntity;
                    WeChatService.getInstance().shareInvestor(context, user, 1);
                }
                popWindow.dismiss();
            }
        });

        shareView.btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    private Object shareEntity;

    /**
     * These views are public so showSharePanel can attach listeners. btnClose gets one that dismisses.
     */
    public TextView lbTitle;
    public View btnShareSession;
    public View btnShareTimeline;
    public View btnClose;

    /**
     * Needs lbTitle, which every constructor sets through init. Incubator and VCFirm types get
     * their own titles, and any other or null type gets the project title. A User gets the generic
     * title, and any other object leaves the title unchanged.
     */
    public void setShareEntity(Object shareEntity) {
        this.shareEntity = shareEntity;
        if (shareEntity instanceof Startup) {
            Startup startup = (Startup) shareEntity;
            // type is null-checked before it is compared by reference with the enum constant.
            if (startup.type != null && startup.type == Const.StartupType.Incubator) {
                lbTitle.setText("分享孵化器");
            } else if (startup.type != null && startup.type == Const.StartupType.VCFirm) {
                lbTitle.setText("分享投资机构");
            } else {
                lbTitle.setText("分享项目");
            }
        } else if (shareEntity instanceof User) {
            lbTitle.setText("分享");
        }
    }

    public ShareView(Context context) {
        super(context);
        init();
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.share_view_new, this);
        lbTitle = (TextView) findViewById(R.id.lbTitle);
        btnShareSession = findViewById(R.id.btnShareSession);
        btnShareTimeline = findViewById(R.id.btnShareTimeline);
        btnClose = findViewById(R.id.btnClose);
    }
}
