/*
 * Sends feedback. The send button reads the trimmed content and contact, refuses empty content
 * with a toast, and otherwise posts both through a progress handler that shows a sending message
 * and then a thank-you text. The screen closes only after a successful post.
 */
package com.solnovio.financing.controller.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.ReqPostFeedback;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.google.gson.JsonElement;

/**
 * 意见反馈：the user's text and an optional contact are sent to the server.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText editContent;
    private EditText editContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        ((TitleDefault) findViewById(R.id.title)).setTitle("意见反馈");
        editContent = (EditText) findViewById(R.id.editContent);
        editContact = (EditText) findViewById(R.id.editContact);
        findViewById(R.id.btnSend).setOnClickListener(onClickBtnSend);
    }

    private View.OnClickListener onClickBtnSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReqPostFeedback req = new ReqPostFeedback();
            req.content = editContent.getText().toString().trim();
            req.contact = editContact.getText().toString().trim();
            // Only the content is required; an empty contact is sent as an empty string.
            if (req.content.length() == 0) {
                ToastUtil.showToast(FeedbackActivity.this, "请输入反馈内容");
                return;
            }
            // The screen closes once the thank-you message has been shown.
            NetworkManager.startQuery(req, new ProgressBarResponseHandler(FeedbackActivity.this, "提交中...",
                    "感谢您的反馈", null, true) {
                @Override
                public boolean onSuccessJson(JsonElement response) {
                    // finish happens only on success, so after a failure the typed text stays for
                    // another attempt.
                    finish();
                    return false;
                }
            });
        }
    };
}
