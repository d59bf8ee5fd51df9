/*
 * SMS verification step of registration: shows the phone number, starts a resend countdown, and
 * checks the typed code against the transaction id passed in. A correct code replaces the screen
 * with RegisterUserInfoFragment, which receives the code and the transaction id. When the
 * countdown ends, a resend button appears. Resending issues an SMS apply request that may require
 * an image captcha. Each successful resend restarts the countdown and replaces mTrId with the
 * server's new id. One Handler and one reused Runnable drive the countdown, and onDestroy removes
 * any pending tick.
 */
package com.solnovio.financing.controller.register;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovio.financing.R;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.SMApplyRequest;
import com.solnovio.financing.net.request.SMValidateRequest;
import com.solnovio.financing.net.response.Response;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.dialog.DialogEditTextWithImage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RegisterValidateFragment extends Fragment {
    public static final String TAG = "RegisterValidateActivity";

    /**
     * Bundle keys the caller must set. onCreate pops the fragment when either value is missing or
     * empty.
     */
    public static final String ARGUMENT_PHONE_NUMBER = "phoneNumber";
    public static final String ARGUMENT_TRID = "trId";

    /**
     * Starting value of the countdown, in seconds, applied on every restart.
     */
    private static final int COUNT_DOWN_MAX = 40;

    private ViewGroup contentView;
    private View areaRetryNotify;
    private TextView lbPhone;
    private TextView lbRetryNotifyTimer;
    private View areaRetry;
    private Button btnNext;
    private Button btnRetry;
    private EditText txtSmsCode;
    private View btnBack;

    private int countdown = COUNT_DOWN_MAX;
    /**
     * Created once in onCreate. The same Runnable is reposted for every tick and removed in
     * onDestroy.
     */
    private Handler mhandler;
    private Runnable mRunableRetry;

    private String mStrPhoneNumber;
    /**
     * Sent as the country code with every apply request, and consistent with the fixed "+86 "
     * prefix shown before the number.
     */
    private String mStrCountryCode = "0086";
    /**
     * Starts as the argument value and is replaced after each successful resend, so validation
     * uses the most recent transaction.
     */
    private String mTrId;
    private String mSmsCode;

    /**
     * Captcha state. The key is kept so a 20005 failure can show the same captcha again. The typed
     * code is sent only on requests confirmed from the captcha dialog.
     */
    private String captureKey;
    private String captureCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mhandler = new Handler();
        mStrPhoneNumber = getArguments() != null ? getArguments().getString(ARGUMENT_PHONE_NUMBER)
                : null;
        mTrId = getArguments() != null ? getArguments().getString(ARGUMENT_TRID) : null;
        if (TextUtils.isEmpty(mTrId) || TextUtils.isEmpty(mStrPhoneNumber)) {
            Toast.makeText(getActivity(), "出错啦，请重试", Toast.LENGTH_SHORT).show();
            back();
        }
    }

    private void back() {
        getFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                R.layout.register_validate_activity, null);
        bindView();
        // The countdown starts here, as soon as the view exists, with the resend area hidden.
        lbPhone.setText("+86 " + mStrPhoneNumber);
        showRetryButton(false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Focus and keyboard are requested 500 ms later, once the view is attached. Any exception,
        // such as getActivity() returning null after detaching, is printed and ignored.
        super.onViewCreated(view, savedInstanceState);
        //自动弹出键盘
        txtSmsCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtSmsCode.requestFocus();
                try {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(txtSmsCode, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no later tick updates the views of a destroyed fragment.
        if (mhandler != null && mRunableRetry != null) {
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
        btnRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain resend carries no captcha fields. Captcha values are added only on
                // requests sent from showCaptchaDialog.
                smValidateApply(mStrCountryCode, mStrPhoneNumber, false);
            }
        });
        txtSmsCode = (EditText) contentView.findViewById(R.id.txt_sms_code);

        btnNext = (Button) contentView.findViewById(R.id.btn_regist_next);
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mTrId is checked again here because a resend replaces it with whatever the
                // server returned.
                if (TextUtils.isEmpty(mTrId)) {
                    Toast.makeText(getActivity(), "短信验证码未正常发送，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only emptiness is checked locally; whether the code is correct is left to the
                // server.
                String code = txtSmsCode.getText().toString().trim();
                if (code.length() == 0) {
                    Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
                } else {
                    mSmsCode = code;
                    smValidation();
                }
            }
        });

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void smValidation() {
        SMValidateRequest request = new SMValidateRequest();
        request.trId = mTrId;
        request.smsCode = mSmsCode;
        // Only success is overridden, so failures get ProgressBarResponseHandler's own handling
        // and the user stays on this step.
        NetworkManager.startQuery(request, new ProgressBarResponseHandler(getActivity(), null,
                null, 0L) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                gotoRegisterNext();
                return false;
            }
        });
    }

    /**
     * The two areas are always toggled together, so exactly one is visible. Passing false resets
     * the count to COUNT_DOWN_MAX before the timer restarts.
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
            startRetryTimer();
        }
    }

    /**
     * One Runnable is reused and reposts itself every second. With 40, the label reads 40..0 over
     * ticks 1..41, and tick 42 (about 42 s) shows the resend button. Any pending tick is removed
     * before posting, so only one chain runs.
     */
    private void startRetryTimer() {
        countdown = COUNT_DOWN_MAX;
        if (mRunableRetry == null) {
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
        mhandler.removeCallbacks(mRunableRetry);
        mhandler.postDelayed(mRunableRetry, 1000);
    }

    /**
     * Requests a new SMS for registration. On success the countdown restarts and the new trId is
     * stored. On failure the resend area stays visible for another try, and three status codes get
     * extra handling below.
     */
    private void smValidateApply(String countryCode, String phone, boolean isRetry) {
        SMApplyRequest request = new SMApplyRequest();
        request.countryCode = countryCode;
        request.phone = phone;
        request.type = "Register";
        if (isRetry) {
            request.captureCode = captureCode;
            request.captureKey = captureKey;
        }

        NetworkManager.startQuery(request, new UiSafeHttpJsonResponseHandler(getActivity()) {
            @Override
            public boolean onSuccessJson(JsonElement res) {
                showRetryButton(false);
                JsonObject response = res.getAsJsonObject();
                Log.d("UiSafeHttpJsonResponseHandler", "onResponse : " + response.toString());
                mTrId = response.get("trId").getAsString();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                super.onFailure(statusCode, errorInfo);

                //20012 需要输入图形验证码
                if (statusCode == 20012) {
                    // For 20012 the captcha key is in the raw response body, decoded here as UTF-8
                    // JSON. A body without captchaKey throws, the exception is printed, and no
                    // dialog appears.
                    Response r = getResponse();
                    if (r != null && r.getData().length > 0) {
                        try {
                            String jsonStr = new String(r.getData(), "utf-8");
                            JsonObject jo = GSONUtil.getGsonParser().parse(jsonStr)
                                    .getAsJsonObject();
                            showCaptchaDialog(jo.get("captchaKey").getAsString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if (statusCode == 20005) {
                    // 20005 shows the server message and reopens the dialog with the stored key,
                    // so the user retries the same captcha.
                    ToastUtil.showToast(getContext(), errorInfo);
                    showCaptchaDialog(captureKey);
                }
                else if (statusCode == 20501) {
                    ToastUtil.showLongToast(getContext(), errorInfo);
                }
                return false;
            }
        });
    }


    /**
     * Confirm stores the typed code and resends with isRetry true, which adds both key and code to
     * the request. Cancel closes the dialog and leaves the validation step altogether.
     */
    private void showCaptchaDialog(String codeKey) {
        captureKey = codeKey;
        final DialogEditTextWithImage dialog = new DialogEditTextWithImage(getActivity());
        dialog.showDialog("请输入验证码", new DialogEditTextWithImage.ConfirmBtnClickListener() {
                    @Override
                    public void onClick(String code) {
                        captureCode = code;
                        smValidateApply(mStrCountryCode, mStrPhoneNumber, true);
                        dialog.dismiss();
                    }
                }, "取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        back();
                    }
                }, false,
                codeKey
        );
        dialog.show();
        // The flags are cleared after show() so the dialog window can take focus and work with the
        // input method. This lets the captcha field open the soft keyboard requested next.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Replaces the whole activity content and adds the transaction to the back stack, so
     * popBackStack in the next step returns here.
     */
    private void gotoRegisterNext() {
        RegisterUserInfoFragment fragment = new RegisterUserInfoFragment();
        Bundle argument = new Bundle();
        argument.putString(RegisterUserInfoFragment.ARGUMENT_SMS_CODE, mSmsCode);
        argument.putString(RegisterUserInfoFragment.ARGUMENT_TR_ID, mTrId);
        fragment.setArguments(argument);
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content,
                        fragment)
                .addToBackStack("registerUserInfo")
                .commit();
    }
}
