/*
 * Lets the user submit one of their startups to an investor together with a one-line note. The
 * static startRefer opens an EditTextPopWindow directly, and startReferList does the same after
 * the user picks a startup from a bottom dialog. Each creates an instance of this view to hold the
 * investor, startup and callback, and rebinds its txtNote and btnClose to the popup's widgets. The
 * send listener checks the note, caches it, and sends a ReqReferStartup2Investor request. On
 * success it saves the investor as a contact if needed, inserts a refer message, closes the popup,
 * runs the callback and records the investor id.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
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
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.ReqReferStartup2Investor;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.CacheService;
import com.solnovio.financing.service.ReferedInvestorsService;
import com.solnovio.financing.service.RongIMService;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.common.EditTextPopWindow;
import com.solnovio.financing.view.dialog.DialogListBottom;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReferStartup2InvestorPopView extends FrameLayout {

    public ViewGroup panelSend;
    public ViewGroup panelSucceed;
    public View btnClose;
    public ImageView imgPhoto;
    public TextView lbName;
    public EditText txtNote;
    public Button btnSend;

    private Startup startup;
    private User investor;
    /**
     * Runs after a successful submission, once the popup has been closed; it may be null.
     */
    private Runnable callback;

    /**
     * Returns without doing anything if either argument is null or the bind-phone check fails.
     * txtNote is rebound to the popup's EditText before setReferInfo runs, so the cached note is
     * filled into the field the user sees and the send listener reads.
     */
    public static void startRefer(final Context ctx, User investor, Startup startup, View parentView, final Runnable callback) {

        if (investor == null || startup == null)
            return;

        if (!AccountService.getInstance().checkHasBindPhone(ctx)) {
            return;
        }

        final ReferStartup2InvestorPopView talkSendView = new ReferStartup2InvestorPopView(ctx);
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.edittext_popupwindow, null);
        EditTextPopWindow editTextPopWindow = new EditTextPopWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        editTextPopWindow.show(parentView);
        editTextPopWindow.setStartupName("提交\"" + startup.name + "\"项目给" + investor.name);
        editTextPopWindow.setLbTitle("提交项目");
        editTextPopWindow.setEditTextHint("请用一句话简要概述项目最突出的优势");
        // The listener reads txtNote, btnClose, investor and startup only when clicked, so the
        // assignments made below still take effect.
        editTextPopWindow.setSendClickListener(talkSendView.onClickBtnSend);
        talkSendView.txtNote = editTextPopWindow.getEditText();
        talkSendView.btnClose = editTextPopWindow.getClose();
        talkSendView.setReferInfo(investor, startup);
        talkSendView.setCallback(callback);
        // Focus and the soft keyboard are requested after a 500 ms delay; any exception raised
        // there is only printed.
        talkSendView.txtNote.postDelayed(new Runnable() {
            @Override
            public void run() {
                talkSendView.txtNote.requestFocus();
                try {
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(talkSendView.txtNote, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Returns without doing anything if investor or the list is null, or if the bind-phone check
     * fails.
     */
    public static void startReferList(final Context ctx, final User investor, List<Startup> startups, final View parentView, final Runnable callback) {

        if (investor == null || startups == null)
            return;

        if (!AccountService.getInstance().checkHasBindPhone(ctx)) {
            return;
        }

        List<DialogListBottom.DialogListItem> items = new ArrayList<>();
        for (Startup startup : startups) {
            // Each item carries the startup's name as its title and the startup itself as its
            // object, which the click handler reads back from the tapped item.
            items.add(new DialogListBottom.DialogListItem(null, startup.name, startup));
        }

        DialogListBottom.showDialogList(ctx, "请选择你要提交的项目", "项目提交后请耐心等待投资人的回复", items, new DialogListBottom.ItemOnClickListener() {
            @Override
            public boolean onClick(int position, DialogListBottom.DialogListItemView itemView) {
                // This repeats the startRefer setup, with the same step order, for the startup on
                // the tapped item.
                final ReferStartup2InvestorPopView talkSendView = new ReferStartup2InvestorPopView(ctx);
                View contentView = LayoutInflater.from(ctx).inflate(R.layout.edittext_popupwindow, null);
                EditTextPopWindow editTextPopWindow = new EditTextPopWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                editTextPopWindow.show(parentView);
                editTextPopWindow.setStartupName("提交\"" + itemView.getListItem().title + "\"项目给" + investor.name);
                editTextPopWindow.setLbTitle("提交项目");
                editTextPopWindow.setEditTextHint("请用一句话简要概述项目最突出的优势");
                editTextPopWindow.setSendClickListener(talkSendView.onClickBtnSend);
                talkSendView.txtNote = editTextPopWindow.getEditText();
                talkSendView.btnClose = editTextPopWindow.getClose();
                talkSendView.setReferInfo(investor, (Startup) itemView.getListItem().obj);
                talkSendView.setCallback(callback);
                talkSendView.txtNote.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        talkSendView.txtNote.requestFocus();
                        try {
                            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(talkSendView.txtNote, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                return false;
            }
        }, "取消", null, true);
    }

    public ReferStartup2InvestorPopView(Context context) {
        super(context);
        init();
    }

    public ReferStartup2InvestorPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReferStartup2InvestorPopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.refer_startup_2_investor_popview, this);

        panelSend = (ViewGroup) findViewById(R.id.panelSend);
        panelSucceed = (ViewGroup) findViewById(R.id.panelSucceed);
        btnClose = findViewById(R.id.btnClose);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        lbName = (TextView) findViewById(R.id.lbName);
        txtNote = (EditText) findViewById(R.id.txtNote);
        btnSend = (Button) findViewById(R.id.btnSend);

        // onClickBtnSend is a field initializer, and field initializers run before this
        // constructor body calls init, so it is not null here.
        btnSend.setOnClickListener(onClickBtnSend);

        ViewUtils.onTouchStyleHelper(btnSend);
    }

    /**
     * Expects a non-null investor and startup; both static entry points return early on null
     * before they get here.
     */
    public void setReferInfo(User investor, Startup startup) {
        this.investor = investor;
        this.startup = startup;

        // 设置图片
        ImageLoader.getInstance().displayImage(MediaUtils.logom(investor.photo), imgPhoto, ImageLoaderUtils.getUserPhotoCircleBorderOptions());
        // 设置标题
        lbName.setText("提交“" + startup.name + "”项目给" + investor.name);

        // 显示之前填写过的note
        String strNote = CacheService.getInstance().getCache(getContext(), "refer_startup_to_investor_default_note");
        // Prefills the note from the last referral that was sent and places the cursor at its end.
        if (strNote != null) {
            txtNote.setText(strNote);
            txtNote.setSelection(strNote.length());
        }
    }

    public void setCallback(Runnable runnable) {
        this.callback = runnable;
    }

    View.OnClickListener onClickBtnSend = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null Editable counts as empty, and an empty note only shows a toast, with nothing
            // cached or sent. A note made only of spaces has a nonzero length and is sent.
            String note = txtNote.getText() == null ? "" : txtNote.getText().toString();
            if (note.length() == 0) {
                ToastUtil.showToast(getContext(), "请输入项目优势");
            } else {

                // 记录下该note，以便下次使用
                CacheService.getInstance().putCache(getContext(), "refer_startup_to_investor_default_note", note);

                ReqReferStartup2Investor req = new ReqReferStartup2Investor();
                req.investor = investor.id;
                req.startupId = startup.id;
                req.note = note;

                NetworkManager.startQuery(req, new ProgressBarResponseHandler(getContext(), "提交中...", "提交成功", 700l, true) {

                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        // 提交项目后，把人加入好友
                        if (!ContactService.getInstance().isContactExist(this.context, investor.id)) {
                            ContactService.getInstance().saveUserAsContact(getContext(), investor, false);
                        }

                        // 提交项目消息
                        RongIMService.getInstance().insertRequestReferMsg(investor, startup, note);
                        // Closes the popup by simulating a tap on btnClose, which the static entry
                        // points rebound to the popup's close control.
                        btnClose.performClick();
                        if (callback != null) {
                            callback.run();
                        }
                        ReferedInvestorsService.getInstance().addReferedInvestorId(investor.id);
                        return false;
                    }

                    @Override
                    public boolean onFailure(int statusCode, String errorInfo) {
                        // Sets a 1000 ms close delay before handing the failure to the parent
                        // handler.
                        setSucceedDialogCloseDelay(1000l);
                        super.onFailure(statusCode, errorInfo);
                        return false;
                    }
                });
            }
        }
    };
}
