/*
 * Runs the contacts match. It reads the address book asynchronously and posts it under the key
 * "contacts" to the /contacts endpoint. On success it opens the result screen with the parsed rank
 * and finishes. The radar animation runs from the start of uploadContacts until success or
 * failure. showFailed puts back the start button and the prompt text. When RelationService reports
 * an earlier upload, onCreate starts the match at once instead of waiting for a tap.
 */
package com.solnovio.financing.controller.relation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.helper.UiSafeHandler;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.service.RelationService;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.ContactsUtil;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.me.MyRelationshipAnimView;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The contacts network ("人脉"): reads the address book and uploads it (POST /contacts) while the
 * radar animation runs, then shows the match. Once contacts were uploaded the match is refreshed on
 * entry; otherwise it starts when the user taps "开启人脉".
 */
public class MyRelationshipActivity extends BaseActivity {

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, MyRelationshipActivity.class));
    }

    private MyRelationshipAnimView animView;
    private TextView lbInfo;
    private Button btnStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_relationship_activity);
        ((TitleDefault) findViewById(R.id.title)).setTitle("我的人脉");
        animView = (MyRelationshipAnimView) findViewById(R.id.animView);
        lbInfo = (TextView) findViewById(R.id.lbInfo);
        btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadContacts();
            }
        });
        // After an earlier upload the match reruns on entry, so the result reflects the current
        // address book. Otherwise nothing is sent until the user taps the button.
        if (RelationService.getInstance().isUploadContacts()) {
            uploadContacts();
        }
    }

    private void uploadContacts() {
        // Hiding the button while a match runs prevents a second upload from starting. INVISIBLE
        // keeps its space in the layout.
        btnStart.setVisibility(View.INVISIBLE);
        lbInfo.setText("正在匹配你的人脉...");
        animView.startAnimation();
        // The contacts arrive in a UiSafeHandler callback. A null result means the address book
        // could not be read, and the screen returns to its start state.
        ContactsUtil.getContactsAsync(this, new UiSafeHandler(this) {
            @Override
            public boolean onSuccess(final Object contacts) {
                if (contacts == null) {
                    showFailed("无法读取通讯录");
                    return false;
                }
                // Anonymous request that appends /contacts to the base URL and sends the whole
                // contacts object as the single parameter "contacts".
                BaseRequest req = new BaseRequest() {
                    @Override
                    public String getUrl() {
                        return super.getUrl() + "/contacts";
                    }

                    @Override
                    public Map<String, Object> getParams() {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("contacts", contacts);
                        return params;
                    }
                };
                req.setMethod(Request.Method.POST);
                NetworkManager.startQueryByJson(req, new UiSafeHttpJsonResponseHandler(MyRelationshipActivity.this) {
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        // The upload is recorded only after the server accepted it, so a failed
                        // upload keeps the not-uploaded state.
                        ConfigUtil.setConfig("isUploadContacts", true, true);
                        // Lets the investors tab rebuild its network page.
                        sendBroadcast(new Intent("com.solnovio.financing.broadcast.HideUploadRelationGuide"));
                        animView.stopAnimation();
                        // The response is parsed as a Rank (count, rank, brag) and handed to the
                        // result screen. This activity then finishes, so Back skips the radar
                        // screen.
                        MyRelationshipResultActivity.showResult(MyRelationshipActivity.this, GSONUtil.getGsonInstence()
                                .fromJson(response, MyRelationshipResultActivity.Rank.class));
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onFailure(int statusCode, String errorInfo) {
                        // Stops the animation, restores the start button and shows the server's
                        // message, so the user can try again.
                        showFailed(errorInfo);
                        return super.onFailure(statusCode, errorInfo);
                    }
                });
                return false;
            }
        });
    }

    private void showFailed(String info) {
        animView.stopAnimation();
        lbInfo.setText("开启人脉，查看你人脉圈中的投资人和项目");
        btnStart.setVisibility(View.VISIBLE);
        ToastUtil.showToast(this, info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation in case the activity is destroyed while the contacts read or the
        // upload is still pending.
        animView.stopAnimation();
    }
}
