/*
 * ListView subclass that adds only the three standard constructors and declares the IDragableItem
 * callback contract; it overrides no touch handling itself.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListViewContentOffset extends ListView {
    private int downX;
    private int downY;
    private int slidePosition;
    private View itemView;

    public ListViewContentOffset(Context context) {
        super(context);
    }

    public ListViewContentOffset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewContentOffset(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

 
    
    /**
     * Contract for items that take list MotionEvents through two boolean-returning hooks and
     * report through isScrolling whether they are scrolling.
     */
    public interface IDragableItem{
    	public boolean onTouchListView(MotionEvent ev);
    
    	public boolean onDispatchTouchListView(MotionEvent ev);
    	
    	public boolean isScrolling() ;
    }
}
