/*
 * Runs the second SMS-login step: it asks the server for a code and then logs in with it. Creating
 * the view sends a "Login" SMS request for the phone number taken from the arguments. On success
 * it stores the returned trId and starts a countdown before a resend is offered. On failure it
 * shows the retry area and may open an image-captcha dialog, which resends the request with the
 * captcha answer and key. Submitting sends the trId, the typed code, the device id and the push
 * id. On success it saves the login info through AccountService and restarts the app. One Handler
 * and one reused Runnable drive the countdown, and onDestroy removes any pending tick.
 */
package com.solnovio.financing.controller.register;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovio.financing.R;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.ReqSmsLogin;
import com.solnovio.financing.net.request.SMApplyRequest;
import com.solnovio.financing.net.response.Response;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.DeviceUtil;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.dialog.DialogEditTextWithImage;
import com.solnovio.financing.view.dialog.DialogProcessProgress;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信登录第二步，确认验证码，并发送“登录”请求
 */
public class SmsLoginValidateFragment extends Fragment {
    public static final String TAG = "RegisterValidateActivity";
    public static final String ARGUMENT_PHONE_NUMBER = "phoneNumber";
    /**
     * Sets the countdown length in one-second ticks. With 40, the label shows 40 at once and again
     * after the first tick, then 39 down to 0. The retry area appears on the 42nd tick, about 42
     * seconds after a successful request.
     */
    private static final int COUNT_DOWN_MAX = 40;

    private View btnBack;
    private View areaRetry;
    private View areaRetryNotify;
    private Button btnRetry;
    private Button btnNext;
    private EditText txtSmsCode;
    private TextView lbPhone;

    private ViewGroup contentView;
    /**
     * The same fixed country code goes with every SMS request. It is never read from the
     * arguments.
     */
    private String mStrCountryCode = "0086";
    private String mStrPhoneNumber;
    private String mSmsCode;
    private Handler mhandler;
    /**
     * Holds the trId from the last successful SMS request. Each successful resend overwrites it,
     * and submitting a code is refused while it is empty.
     */
    private String mTrID;

    private TextView lbRetryNotifyTimer;
    /**
     * Counts the seconds left. showRetryButton, startRetryTimer and the runnable all share it, and
     * it reaches -1 just before the retry area is shown.
     */
    private int countdown = COUNT_DOWN_MAX;
    private Runnable mRunableRetry;

    /**
     * Holds the image-captcha answer and key. They are sent only on requests started from the
     * captcha dialog, and the key is kept so status 20005 can reopen the dialog with the same key.
     */
    private String captureCode;
    private String captureKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is created on the thread that runs onCreate, so the countdown runnable
        // updates the views on that same thread.
        mhandler = new Handler();
        Bundle arg = getArguments();
        mStrPhoneNumber = arg!=null?arg.getString(ARGUMENT_PHONE_NUMBER):null;
        // mStrCountryCode always holds its non-empty default, so only a missing phone-number
        // argument reaches this branch.
        if(TextUtils.isEmpty(mStrCountryCode) || TextUtils.isEmpty(mStrPhoneNumber)){
            Toast.makeText(getActivity(), "出错啦，请重试", Toast.LENGTH_SHORT).show();
            back();
            return;
        }
    }

    private void back() {
        getFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindView must run before the next line uses lbPhone.
        contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.sms_login_validate_activity, null);
        bindView();

        //设置电话
        lbPhone.setText("+86 "+mStrPhoneNumber);

        // The first code request fires each time the view is created, so returning to this screen
        // from the back stack asks for a new code.
        smValidateApply(mStrCountryCode, mStrPhoneNumber,false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //软键盘
        txtSmsCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 强制打开输入法
                txtSmsCode.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) txtSmsCode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(txtSmsCode, 0);
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mRunableRetry stays null until an SMS request has succeeded. Removing it stops a pending
        // tick from updating views after the fragment is destroyed.
        if(mhandler != null && mRunableRetry != null){
            mhandler.removeCallbacks(mRunableRetry);
        }
    }

    private void bindView() {
        btnBack = contentView.findViewById(R.id.btnBack);
        areaRetryNotify = contentView.findViewById(R.id.area_retry_notify);
        areaRetry = contentView.findViewById(R.id.area_retry);
        lbPhone = (TextView) contentView.findViewById(R.id.lbPhone);
        lbRetryNotifyTimer = (TextView) contentView.findViewById(R.id.lb_retry_notify_timer);
        btnRetry = (Button) contentView.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends without captcha fields. If it succeeds, the notice area shows again and
                // the countdown restarts from 40.
                smValidateApply(mStrCountryCode, mStrPhoneNumber,false);
            }
        });

        txtSmsCode = (EditText) contentView.findViewById(R.id.txt_sms_code);
        txtSmsCode.clearFocus();
        btnNext = (Button) contentView.findViewById(R.id.btn_regist_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a trId from a successful SMS request. Without one, the typed code is
                // not sent.
                if(TextUtils.isEmpty(mTrID)){
                    Toast.makeText(getActivity(), "短信验证码未正常发送，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    String smsCode = txtSmsCode.getText().toString().trim();
                    if (smsCode.length() == 0) {
                        Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        mSmsCode = smsCode;
                        smsLoginValidation();
                    }
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void smsLoginValidation() {
        ReqSmsLogin req = new ReqSmsLogin();
        req.trId = mTrID;
        req.smsCode = mSmsCode;
        // The login request carries the device IMEI from DeviceUtil and the push id held by
        // AccountService.
        req.deviceId = DeviceUtil.getInstance(getActivity()).getIMEI();
        req.pushId = AccountService.getInstance().getPushId();

        // Both callbacks dismiss this dialog, but only if it is still showing.
        final DialogProcessProgress waittingProgress = new DialogProcessProgress(getActivity(), R.style.dialogWaitting);
        waittingProgress.show();
        waittingProgress.updateInfo("登录中...");
        NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(getActivity()) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                if (waittingProgress.isShowing()) waittingProgress.dismiss();
                try {
                    // The Gson element is turned into text and parsed again as an org.json
                    // JSONObject, the type registerLoginSuccessedInfo takes. On a JSONException
                    // the trace is printed and the app still restarts.
                    AccountService.getInstance().registerLoginSuccessedInfo(getActivity(),
                            new JSONObject(response.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AccountService.getInstance().restartApp(getActivity());
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                if (waittingProgress.isShowing()) waittingProgress.dismiss();
                ToastUtil.showToast(getActivity(), errorInfo);
                // The server's error text is shown first, then the base handler's result is
                // returned.
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }

    /**
     * true puts "0" on the label and swaps the notice area for the retry area. false resets the
     * count, shows the notice area and starts the timer.
     */
    private void showRetryButton(Boolean isShow) {
        if (isShow) {
            lbRetryNotifyTimer.setText("0");
            areaRetryNotify.setVisibility(View.GONE);
            areaRetry.setVisibility(View.VISIBLE);
        } else {
            countdown = COUNT_DOWN_MAX;
            lbRetryNotifyTimer.setText(String.valueOf(countdown));
            areaRetryNotify.setVisibility(View.VISIBLE);
            areaRetry.setVisibility(View.GONE);

            // startRetryTimer sets countdown to COUNT_DOWN_MAX again, so both resets give the same
            // value.
            startRetryTimer();
        }
    }



    private void startRetryTimer() {
        countdown = COUNT_DOWN_MAX;
        // The runnable is built once and reused. Each run either reposts itself one second later
        // or, once countdown is below zero, shows the retry area and stops.
        if (mRunableRetry == null){
            mRunableRetry = new Runnable() {
                @Override
                public void run() {
                    if (countdown < 0) {
                        showRetryButton(true);
                    } else {
                        lbRetryNotifyTimer.setText(String.valueOf(countdown));
                        countdown--;
                        mhandler.postDelayed(mRunableRetry, 1000);
                    }
                }
            };
        }

        // Removing before posting leaves at most one tick pending. A resend during a running
        // countdown then restarts it instead of ticking twice per second.
        mhandler.removeCallbacks(mRunableRetry);
        mhandler.postDelayed(mRunableRetry, 1000);
    }

    /**
     * 进入下一步，注册
     */
    private void gotoRegisterNext() {
        RegisterUserInfoFragment validateFragment = new RegisterUserInfoFragment();
        Bundle arg = new Bundle();
        arg.putString("smsCode", mSmsCode);//短信验证码，下一步需要传过去
        arg.putString("trId", mTrID); //短信trid，下一步需要传过去
        validateFragment.setArguments(arg);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, validateFragment)
                .addToBackStack("registerUserInfo").commit();
    }


    /**
     * When inputCaputre is true, the stored captcha answer and key are added to the request.
     */
    private void smValidateApply(String countryCode, final String phoneNumber, boolean inputCaputre) {
        SMApplyRequest request = new SMApplyRequest();
        request.countryCode = countryCode;
        request.phone = phoneNumber;
        request.type = "Login";

        if (inputCaputre) {
            request.captureCode = captureCode;
            request.captureKey = captureKey;
        }

        NetworkManager.startQuery(request, new UiSafeHttpJsonResponseHandler(getActivity()) {
            @Override
            public boolean onSuccessJson(JsonElement res) {
                // The countdown starts before trId is read from the response.
                showRetryButton(false);
                JsonObject response = res.getAsJsonObject();
                Log.d("UiSafeHttpJsonResponseHandler", "onResponse : " + response.toString());
                //这个trId不需要再返回去页面显示，只需要传向下一步
                mTrID = response.get("trId").getAsString();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // Every failure shows the retry area before the status code is checked.
                showRetryButton(true);
                super.onFailure(statusCode, errorInfo);
                // For 20012 the response body bytes are decoded as UTF-8 and parsed as JSON, and
                // its "captchaKey" opens the dialog. An empty body skips this. Any exception, such
                // as a missing field or bad JSON, is only printed, and no dialog appears.
                if (statusCode == 20012) {
                    Response failResponse = getResponse();
                    if (failResponse != null && failResponse.getData().length > 0) {
                        try {
                            String jsonStr = new String(failResponse.getData(), "utf-8");
                            JsonObject captchaJson = GSONUtil.getGsonParser().parse(jsonStr).getAsJsonObject();
                            showCaptchaDialog(captchaJson.get("captchaKey").getAsString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if(statusCode == 20005){
                    // For 20005 the error is shown and the dialog reopens with the key kept from
                    // the last dialog, so the user can answer again.
                    ToastUtil.showToast(getContext(), errorInfo);
                    showCaptchaDialog(captureKey);
                } else if (statusCode == 20501) {
                    // For 20501 the error is only shown as a long toast, with no dialog.
                    ToastUtil.showLongToast(getContext(), errorInfo);

                }
                return false;
            }
        });

    }

    /**
     * 展示图形验证码
     * @param codeKey
     */
    private void showCaptchaDialog(String codeKey) {
        // Storing the key here lets both the resend and a later 20005 reuse it.
        captureKey = codeKey;
        final DialogEditTextWithImage dialog = new DialogEditTextWithImage(getActivity());
        dialog.showDialog("请输入图形验证码", new DialogEditTextWithImage.ConfirmBtnClickListener() {
            @Override
            public void onClick(String content) {
                // Confirm stores the answer, resends with captcha fields and then dismisses the
                // dialog. Cancel dismisses it and leaves this screen by popping the back stack.
                captureCode = content;
                smValidateApply(mStrCountryCode,mStrPhoneNumber,true);
                dialog.dismiss();
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                back();
            }
        }, false, codeKey);
        dialog.show();
        // Clearing these flags after show lets the dialog's input take focus and the keyboard.
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


}
