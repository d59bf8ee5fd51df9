/*
 * Adapts the image loader's circle displayer to a (width, color) argument order.
 */
package com.solnovio.financing.utils;

import android.graphics.Color;

/**
 * 圆形显示图片，可带边框。参数顺序为(边框宽度, 边框颜色)；只给宽度时边框为白色，宽度为0时无边框。
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

    public CircleBitmapDisplayer(int strokeWidth) {
        this(strokeWidth, Color.WHITE);
    }

    public CircleBitmapDisplayer(int strokeWidth, int strokeColor) {
        // super gets a null color when the width is 0 or negative; for example (2, RED) passes RED
        // and width 2.
        super(strokeWidth > 0 ? Integer.valueOf(strokeColor) : null, strokeWidth);
    }
}
