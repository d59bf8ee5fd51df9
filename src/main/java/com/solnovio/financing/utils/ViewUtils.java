/*
 * Converts sizes from the system display metrics without a Context and attaches small view
 * behaviours: press feedback by alpha, a clear button that tracks an input's text, and hiding the
 * soft keyboard for the Activity a Context wraps. The size helpers read Resources.getSystem() on
 * each call and keep no state.
 */
package com.solnovio.financing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 不需要Context的尺寸换算（按系统屏幕参数）与常用的view交互辅助
 */
public class ViewUtils {

    public static int dp2px(float dp) {
        // Same rounding as ViewUtil.dip2px but with the system density; for example 3dp at density
        // 2 gives 6.5, which truncates to 6.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int densityDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /**
     * 按下时变半透明，抬起或取消时恢复，作为点击反馈
     */
    public static void onTouchStyleHelper(View view) {
        onTouchStyleHelper(view, 0.5f);
    }

    public static void onTouchStyleHelper(View view, final float pressedAlpha) {
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(pressedAlpha);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so click handling still runs; this
                // listener only changes alpha.
                return false;
            }
        });
    }

    /**
     * 输入框有内容时显示清除按钮，点击清除按钮清空输入框
     */
    public static void editTextClearHelper(final EditText editText, final View btnClear) {
        // Sets the starting visibility for text that is already present, before the watcher
        // exists; INVISIBLE keeps the button's space in the layout.
        btnClear.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which then hides the button.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, whether typed, pasted or set in code.
                btnClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public static void hideKeyboard(Context context) {
        // Without an Activity there is no window to hide the keyboard from, so nothing is done.
        Activity activity = ActivityUtils.scanForActivity(context);
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so there is always a window token
        // to pass.
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    private ViewUtils() {
    }
}
