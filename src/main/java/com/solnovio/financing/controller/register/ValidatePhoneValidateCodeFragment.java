/*
 * Second step of binding a phone number. It shows the number, runs a resend countdown, and submits
 * the typed SMS code together with the trId. onCreate takes the phone number and trId from the
 * arguments and backs out if either is missing. onCreateView wires the buttons and starts the
 * countdown. A successful resend replaces mTrId, so later validations send the new one, and
 * restarts the countdown. A successful validation reloads the account and pops the back stack
 * through the first step's entry.
 */
package com.solnovio.financing.controller.register;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solnovio.financing.service.AccountService;
import com.google.gson.JsonElement;

/**
 * 绑定手机号第二步：输入短信验证码. Needs the arguments phoneNumber and trId from
 * ValidatePhoneInputPhoneFragment. A valid code binds the phone to the logged-in account; the
 * account list is then reloaded and both steps close.
 */
public class ValidatePhoneValidateCodeFragment extends Fragment {

    /**
     * Starting value of the resend countdown. The label counts 40 down to 0, one step a second,
     * and the retry area appears one second after 0 is shown, about 41 seconds after the start.
     */
    private static final int COUNT_DOWN_MAX = 40;

    /**
     * Visible while the countdown runs. runCountdown swaps it for areaRetry when the count ends.
     */
    private View areaRetryNotify;
    private View areaRetry;
    private TextView lbRetryNotifyTimer;
    private EditText txtSmsCode;

    private String mStrPhoneNumber;
    private String mTrId;
    /**
     * Seconds left to display. Once it drops below zero, the next run of runCountdown ends the
     * countdown.
     */
    private int countdown;
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment.
     * runCountdown is posted and reposted on it.
     */
    private Handler mHandler = new Handler();

    /**
     * Each run shows the current value, decrements it and reposts itself one second later. A run
     * that finds the value below zero stops reposting and shows the retry area instead.
     */
    private Runnable runCountdown = new Runnable() {
        @Override
        public void run() {
            if (countdown < 0) {
                areaRetryNotify.setVisibility(View.GONE);
                areaRetry.setVisibility(View.VISIBLE);
            } else {
                // The post-decrement shows the value before it changes. When the value is 0 the
                // label reads "0" and countdown becomes -1, so the following run ends the
                // countdown.
                lbRetryNotifyTimer.setText(String.valueOf(countdown--));
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was added without a bundle, so both values fall
        // back to null.
        mStrPhoneNumber = getArguments() != null ? getArguments().getString("phoneNumber") : null;
        mTrId = getArguments() != null ? getArguments().getString("trId") : null;
        // Without both the phone number and the trId no code can be checked or resent. The
        // fragment shows an error toast and asks to be popped; popBackStack only enqueues the pop.
        if (TextUtils.isEmpty(mTrId) || TextUtils.isEmpty(mStrPhoneNumber)) {
            Toast.makeText(getActivity(), "出错啦，请重试", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.register_validate_activity, null);
        areaRetryNotify = contentView.findViewById(R.id.area_retry_notify);
        areaRetry = contentView.findViewById(R.id.area_retry);
        lbRetryNotifyTimer = (TextView) contentView.findViewById(R.id.lb_retry_notify_timer);
        txtSmsCode = (EditText) contentView.findViewById(R.id.txt_sms_code);
        ((TextView) contentView.findViewById(R.id.lbPhone)).setText("+86 " + mStrPhoneNumber);
        Button btnNext = (Button) contentView.findViewById(R.id.btn_regist_next);
        btnNext.setText("绑定");
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only local check is for an empty code after trimming; any other input goes
                // to the server.
                String code = txtSmsCode.getText().toString().trim();
                if (code.length() == 0) {
                    Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
                } else {
                    validateCode(code);
                }
            }
        });
        contentView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
        contentView.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // The countdown restarts at 40 each time the view is created, including on return from the
        // back stack.
        startCountdown();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending run so the self-reposting runnable stops once the fragment is
        // destroyed.
        mHandler.removeCallbacks(runCountdown);
    }

    private void startCountdown() {
        countdown = COUNT_DOWN_MAX;
        areaRetryNotify.setVisibility(View.VISIBLE);
        areaRetry.setVisibility(View.GONE);
        // Dropping any pending run first keeps a restart from leaving two chains reposting in
        // parallel, which would make the timer tick twice a second.
        mHandler.removeCallbacks(runCountdown);
        mHandler.post(runCountdown);
    }

    private void resendCode() {
        SMApplyRequest request = new SMApplyRequest();
        request.countryCode = "0086";
        request.phone = mStrPhoneNumber;
        request.type = "Register";
        NetworkManager.startQuery(request, new UiSafeHttpJsonResponseHandler(getActivity()) {
            @Override
            public boolean onSuccessJson(JsonElement res) {
                // The response carries a new trId for the newly sent code, and validateCode reads
                // mTrId, so it must be replaced. The countdown restarts only after the resend
                // succeeds.
                mTrId = res.getAsJsonObject().get("trId").getAsString();
                startCountdown();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // On failure the retry area stays visible, since startCountdown is not called, so
                // the user can tap retry again.
                Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }

    private void validateCode(String code) {
        SMValidateRequest request = new SMValidateRequest();
        // Only the trId and the code are sent; the phone number itself is not part of the
        // validation request.
        request.trId = mTrId;
        request.smsCode = code;
        NetworkManager.startQuery(request, new ProgressBarResponseHandler(getActivity(), "验证中...",
                "手机号绑定成功", null, true) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                AccountService.getInstance().loadMyAccount(context, null);
                FragmentManager fm = getFragmentManager();
                // getFragmentManager() returns null once the fragment is detached, for example if
                // the user left before the response arrived.
                if (fm != null) {
                    // Popping inclusively to the entry named "ValidatePhoneInputPhoneFragment"
                    // closes this step and the first one together. This works only if the first
                    // step was added to the back stack under exactly that name.
                    fm.popBackStack("ValidatePhoneInputPhoneFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                return false;
            }
        });
    }
}
