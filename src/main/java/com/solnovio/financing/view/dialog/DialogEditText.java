/*
 * Presents a text-entry dialog whose layout is inflated in the constructor, so the edit field and
 * buttons can be configured before the dialog is shown. onCreate only installs that prebuilt view.
 * The two-argument constructor pre-fills the field and puts the cursor at the end. The cancel
 * button dismisses by default until setBtnCancel supplies another listener, and submit does
 * nothing until setOnClickBtnSubmit is called. showDialog applies these settings but does not
 * display the dialog; the caller still calls show().
 */
package com.solnovio.financing.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solnovio.financing.R;

/**
 * 对话框
 */
public class DialogEditText extends AlertDialog {
    public String text;


    public DialogEditText(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        initContentView();
    }

    public DialogEditText(Context context, String text) {
        super(context);
        // Assigned before initContentView, which reads it to pre-fill the field.
        this.text = text;
        setCanceledOnTouchOutside(false);
        initContentView();
    }

    public void showDialog(Context ctx, String title, View.OnClickListener onClickBtnSubmit,
                           String cancelText, View.OnClickListener onClickBtnCanel, boolean cancelable) {
        setBtnCancel(cancelText, onClickBtnCanel);
        setCancelable(cancelable);
        setOnClickBtnSubmit(onClickBtnSubmit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // contentView already exists from the constructor, so setters called before show() have
        // taken effect.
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

    private void initContentView() {
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
        editSum = (EditText) contentView.findViewById(R.id.editSum);
        btnSubmit = (Button) contentView.findViewById(R.id.btnSubmit);
        // Null or empty text leaves the field blank; otherwise the cursor goes after the last
        // character, e.g. position 3 for "abc".
        if (text != null && !text.equals("")) {
            editSum.setText(text);
            editSum.setSelection(text.length());
        }
        btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        // Default cancel behaviour, replaced only when setBtnCancel receives a non-null listener.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        // Writes into the edit field rather than a title view; null clears the field.
        editSum.setText(title == null ? "" : title);
    }

    public void setOnClickBtnSubmit(View.OnClickListener onClickBtnSubmit) {
        this.onClickBtnSubmit = onClickBtnSubmit;
        btnSubmit.setOnClickListener(onClickBtnSubmit);
    }

    public void setBtnCancel(String strCancel, View.OnClickListener onClickBtnCanel) {
        this.strCancel = strCancel;
        this.onClickBtnCanel = onClickBtnCanel;
        // A null label falls back to the default cancel text.
        btnCancel.setText(strCancel == null ? "取消" : strCancel);
        // With a null listener, the earlier listener stays, which by default dismisses.
        if (onClickBtnCanel != null) {
            btnCancel.setOnClickListener(onClickBtnCanel);
        }
    }

}
