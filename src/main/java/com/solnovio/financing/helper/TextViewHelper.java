/*
 * Sets TextView text, showing null as an empty string.
 */
package com.solnovio.financing.helper;

import android.widget.TextView;

public class TextViewHelper {

    /**
     * 设置文字，null显示为空
     */
    public static void setText(TextView textView, String text) {
        textView.setText(text == null ? "" : text);
    }

    private TextViewHelper() {
    }
}
