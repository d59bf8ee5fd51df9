/*
 * Shows a captcha-entry dialog with an image loaded from the static server for a code key, an edit
 * field for the typed code, and submit and cancel buttons. The view is inflated in the constructor
 * and installed in onCreate. showDialog stores the key and callbacks and loads the image, and
 * tapping the image loads it again. Submit trims the input and passes it to the listener only when
 * it is non-empty; otherwise it shows a toast.
 */
package com.solnovio.financing.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 对话框
 */
public class DialogEditTextWithImage extends AlertDialog {
    private ImageLoader mImageLoader;
    private DisplayImageOptions displayImageOptions;

    public DialogEditTextWithImage(Context context) {
        super(context);
        // With memory and disk caching off, each load, including a reload on tap, fetches a fresh
        // image instead of reusing the one cached for the same URL.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        setCanceledOnTouchOutside(false);
        initContentView();
    }

    public void showDialog(String title, ConfirmBtnClickListener onClickBtnSubmit,
                           String cancelText, View.OnClickListener onClickBtnCanel, boolean cancelable, String codeKey) {
        setBtnCancel(cancelText, onClickBtnCanel);
        setCancelable(cancelable);
        // Stored before showValidate runs below, since the key forms the image URL.
        this.codeKey = codeKey;

        this.submitListener = onClickBtnSubmit;

        setOnClickBtnSubmit(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, because the text is trimmed first.
                if (TextUtils.isEmpty(editSum.getText().toString().trim())) {
                    ToastUtil.showToast(getContext(), "验证码不能为空");
                } else {
                    // The dialog is not dismissed here; the listener decides whether to close it.
                    submitListener.onClick(editSum.getText().toString().trim());
                }

            }
        });

        Builder b = new Builder(getContext());

        // The loader is obtained only here, so showValidate, also run by tapping the image,
        // depends on showDialog having been called first.
        mImageLoader = ImageLoader.getInstance();
        showValidate();
        b.create();
    }

    public interface ConfirmBtnClickListener {
        void onClick(String code);
    }

    private ConfirmBtnClickListener submitListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(contentView);

    }

    public EditText editSum;
    private LinearLayout panelItems;
    private ViewGroup contentView;
    private String strTitle;
    private String strCancel;
    private View.OnClickListener onClickBtnSubmit;
    private View.OnClickListener onClickBtnCanel;

    private Button btnSubmit;
    private Button btnCancel;
    private ImageView validateCode;

    /**识别码*/
    private String codeKey;

    private void initContentView() {
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext_with_image, null);
        editSum = (EditText) contentView.findViewById(R.id.editSum);
        btnSubmit = (Button) contentView.findViewById(R.id.btnSubmit);
        btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //图形验证码
        validateCode = (ImageView) contentView.findViewById(R.id.validateCode);

        // Each tap reloads the captcha for the same key, and the disabled caching makes it fetch a
        // new image.
        validateCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showValidate();
            }
        });
    }

    private void showValidate() {
        //请求图形验证码
        String staticUrl = ConfigUtil.getStringConfig("staticUrl", "http://static.example");
        // The URL is the configured staticUrl followed by "/captcha/" and the key, e.g. key k1
        // gives staticUrl/captcha/k1.
        mImageLoader.displayImage(staticUrl + "/captcha/" + codeKey, validateCode, displayImageOptions);

    }

    public void setTitle(String title) {
        // Writes into the edit field rather than a title view; null clears it.
        editSum.setText(title == null ? "" : title);
    }

    public void setOnClickBtnSubmit(View.OnClickListener onClickBtnSubmit) {
        this.onClickBtnSubmit = onClickBtnSubmit;
        // showDialog installs its own validating listener through this method, so a later call
        // replaces the empty-input check.
        btnSubmit.setOnClickListener(onClickBtnSubmit);
    }

    public void setBtnCancel(String strCancel, View.OnClickListener onClickBtnCanel) {
        this.strCancel = strCancel;
        this.onClickBtnCanel = onClickBtnCanel;
        btnCancel.setText(strCancel == null ? "取消" : strCancel);
        // With a null listener, the default dismiss listener from initContentView stays in place.
        if (onClickBtnCanel != null) {
            btnCancel.setOnClickListener(onClickBtnCanel);
        }
    }

}
