/*
 * A general single-text editor. It reads the title, text and required extras, and uses the title
 * both as the header and as the hint. Save trims the input, rejects an empty text with a toast
 * naming the field when it is required, and otherwise returns RESULT_OK with the text under
 * "text". Leaving with back sets no result here.
 */
package com.solnovio.financing.controller.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.base.TitleDefault;

/**
 * Edits one text (extras title, text, required) and returns it under "text". A required text
 * cannot be saved empty.
 */
public class TextEditActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_startup_edit_intro);
        final boolean required = getIntent().getBooleanExtra("required", false);
        final String strTitle = getIntent().getStringExtra("title");
        final EditText txtText = (EditText) findViewById(R.id.txtText);
        TitleDefault title = (TitleDefault) findViewById(R.id.title);
        title.setTitle(strTitle);
        txtText.setHint(strTitle);
        txtText.setText(getIntent().getStringExtra("text"));
        // The cursor is placed after the preset text so typing continues from its end.
        txtText.setSelection(txtText.getText().length());
        title.setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = txtText.getText().toString().trim();
                // Because the text is trimmed first, a text of only spaces counts as empty.
                if (required && text.length() == 0) {
                    ToastUtil.showToast(TextEditActivity.this, "请输入" + strTitle);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("text", text));
                finish();
            }
        });
    }
}
