/*
 * Collects a note that asks a startup's founder for access to its business plan, and posts it to
 * the server. startPlayApply opens an EditTextPopWindow and builds a PlanApplySendView that holds
 * the state and send logic but is not added to any layout. It swaps the view's note field and
 * close button for the popup's, then focuses the note and opens the keyboard after 500 ms. Sending
 * caches the note per startup under a "pa:" key so setStartup can refill it later, then posts
 * ReqPostPlanApply. On success the popup closes, a tip shows for three seconds and the user's
 * intro statistics are updated.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.TipView;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.UserStatistic;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.ReqPostPlanApply;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.CacheService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.common.EditTextPopWindow;
import com.google.gson.JsonElement;

/**
 * 说明:  商业计划申请
 */
public class PlanApplySendView extends FrameLayout{

    public static void startPlayApply( Context ctx, Startup startup, final View parentView, Runnable callback){
        final PlanApplySendView talkSendView = new PlanApplySendView(ctx);

        View inflate = LayoutInflater.from(ctx).inflate(R.layout.edittext_popupwindow, null);
        EditTextPopWindow editTextPopWindow = new EditTextPopWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        editTextPopWindow.show(parentView);
        editTextPopWindow.setStartupName(startup.name);
        editTextPopWindow.setLbTitle("申请查看商业计划");
        editTextPopWindow.setLbName("该项目商业计划需授权后才可查看");
        editTextPopWindow.setEditTextHint("你可在此向创始人提出查看申请");

        // The popup's send button reuses this view's listener, so it reads txtNote and startup
        // from talkSendView.
        editTextPopWindow.setSendClickListener(talkSendView.onClickBtnSend);
        // Replacing the inflated fields means onClickBtnSend reads the text typed in the popup,
        // and btnClose.performClick closes the popup after a successful send.
        talkSendView.txtNote = editTextPopWindow.getEditText();
        talkSendView.btnClose = editTextPopWindow.getClose();

        // Must run after txtNote is swapped, so a cached note goes into the popup's field rather
        // than the view's own unseen one.
        talkSendView.setStartup(startup);
        talkSendView.setCallback(callback);

        // The 500 ms delay lets the popup show before focus and the soft keyboard are requested. A
        // failing keyboard call is only logged.
        talkSendView.txtNote.postDelayed(new Runnable() {
            @Override
            public void run() {
                talkSendView.txtNote.requestFocus();
                try{
                    ((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(talkSendView.txtNote, 0);
                }catch( Exception e){
                    e.printStackTrace();
                }
            }
        }, 500);


    }

    /**
     * Each constructor keeps the context and inflates the layout through init().
     */
    public PlanApplySendView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PlanApplySendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PlanApplySendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private Context mContext;
    public ViewGroup panelSend;
    public ViewGroup panelSucceed;
    public View btnClose;
    public TextView lbName;
    public ImageView imgPhoto;
    public EditText txtNote;
    public Button btnSend;

    /**
     * Inflates plan_apply_send_view into this frame and binds its child views. panelSend is later
     * also used to reach the input method service.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.plan_apply_send_view, this);
        panelSend = (ViewGroup) this.findViewById(R.id.panelSend);
        panelSucceed = (ViewGroup) this.findViewById(R.id.panelSucceed);
        btnClose = this.findViewById(R.id.btnClose);
        lbName = (TextView) this.findViewById(R.id.lbName);

        txtNote = (EditText) this.findViewById(R.id.txtNote);
        btnSend = (Button) this.findViewById(R.id.btnSend);

        btnSend.setOnClickListener(onClickBtnSend);
    }

    private Startup startup;
    public void setStartup(Startup startup){
        this.startup = startup;
        lbName.setText(startup.name);
        // A note saved by an earlier send for the same startup id is restored with the cursor at
        // its end; for example, id 42 uses the key "pa:42".
        String lastNote = CacheService.getInstance().getCache(getContext(), CACHE_KEY_PRE + String.valueOf(startup.id));
        if ( lastNote != null ) {
            txtNote.setText(lastNote);
            txtNote.setSelection(lastNote.length());
        }
    }

    private static final String CACHE_KEY_PRE = "pa:";

    private Runnable callback;
    public void setCallback(Runnable runnable){
        callback = runnable;
    }

    View.OnClickListener onClickBtnSend = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final String note;
            // A null Editable counts as an empty note, and an empty note only shows a toast. A
            // non-empty note with no startup set does nothing.
            if ( txtNote.getText() == null )
                note = "";
            else note = txtNote.getText().toString();

            if ( note.length() == 0 ) {
                ToastUtil.showToast(getContext(), "请输入发送内容");
            }else if ( startup != null ){
                //关键盘
                InputMethodManager imm = (InputMethodManager) panelSend.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(txtNote.getWindowToken(), 0);
                }

                // The note is cached before the request is sent, so it is kept even if the request
                // fails and is refilled on the next attempt.
                CacheService.getInstance().putCache(getContext(), CACHE_KEY_PRE + String.valueOf(startup.id), note);

                ReqPostPlanApply req = new ReqPostPlanApply();
                req.startupId = startup.id;
                req.note = note;


                NetworkManager.startQuery(req, new ProgressBarResponseHandler(getContext(), "提交中...", null, 0l){
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        // Hides the send panel and closes the popup through the close button, then
                        // shows a tip that a main-thread handler dismisses after 3000 ms.
                        panelSend.setVisibility(View.GONE);
                        btnClose.performClick();
                        TipView.showTextDetail(getContext(), "申请发送成功！\n请等待创始人授权通过");

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TipView.setDismiss();
                            }
                        }, 3000);
                        // Increments the intro count in the current user's statistics and records
                        // the startup id in PreferService. Any exception, such as a null user or
                        // statistics object, is only logged, so the success handler still returns.
                        try {
                            UserStatistic statistic = AccountService.getInstance().me.statistic;
                            statistic.intro = statistic.intro + 1;
                            PreferService.getInstance().introsStartupIds.add(startup.id);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Takes the first operator id, or 0 when the list is null or empty.
                        long talkOwnerId = startup.operatorIds == null || startup.operatorIds.size() <= 0 ? 0 : startup.operatorIds.get(0);
                        if ( talkOwnerId != 0 ) {
                        }

                        return false;
                    }

                    @Override
                    public boolean onFailure(int statusCode, String errorInfo) {
                        ToastUtil.showLongToast(getContext(), errorInfo);
                        return super.onFailure(statusCode, errorInfo);
                    }
                });
            }
        }
    };
}
