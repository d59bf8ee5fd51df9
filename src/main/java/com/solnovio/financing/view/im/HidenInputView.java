package com.solnovio.financing.view.im;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 遮挡聊天输入框的提示：lies over the chat input while the contact is not a friend yet, and tells why
 * ("等待对方回应" / "接受请求后可对话").
 */
public class HidenInputView extends TextView {

    public HidenInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
