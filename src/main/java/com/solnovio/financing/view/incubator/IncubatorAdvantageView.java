/*
 * Shows a startup camp's advantages as rounded, coloured tags inside an AutoLineView. setStartup
 * clears the container and adds an ItemView for each non-blank advantage string, passing the
 * string's index so that its colour comes from colorArray by index modulo 6. The ItemView
 * constructors that take no index pick a random colour from the same array instead. getViewType
 * returns 1 for the detail list that holds this item.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.extra.AutoLineView;
import com.solnovio.financing.view.startup.IStartupDetailItem;

import java.util.ArrayList;
import java.util.List;

public class IncubatorAdvantageView extends FrameLayout implements IStartupDetailItem {
    private Startup startup;
    private AutoLineView panelContainer;
    List<String> advantages = new ArrayList<String>();
    /**
     * Six tag colours, cycled by index: index 7 maps to 7 % 6 = 1, which is "#f5c055".
     */
    private String[] colorArray = new String[]{"#b8a6db", "#f5c055", "#61d19c", "#d0b992", "#f491ba", "#72b9e4"};


    public IncubatorAdvantageView(Context context) {
        super(context);
        init();
    }

    public IncubatorAdvantageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IncubatorAdvantageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.incubator_detail_advantage, this);
        panelContainer = (AutoLineView) findViewById(R.id.panelContainer);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void setStartup(Startup startup) {
        this.startup = startup;
        // The container is cleared on every call, so binding a second startup replaces the tags
        // instead of adding to them.
        panelContainer.removeAllViews();
        // A startup with no camp, or a camp with no advantages, leaves the container empty.
        if (startup.camp != null) {
            advantages = startup.camp.advantages;
            if (advantages != null && advantages.size() > 0) {
                // one tag per non-blank advantage
                for (int i = 0; i < advantages.size(); i++) {
                    // trim() never returns null, so this test skips empty and whitespace-only
                    // strings. The index still counts the skipped ones, so for ["A", " ", "B"] tag
                    // A gets colour 0 and tag B gets colour 2.
                    if(advantages.get(i).trim() != null && !advantages.get(i).trim().equals("")){
                        ItemView itemView = new ItemView(getContext(), i);
                        itemView.button.setText(advantages.get(i));
                        panelContainer.addView(itemView);
                    }
                }
            }
        }
    }


    private class ItemView extends FrameLayout {

        public TextView button;

        public ItemView(Context context) {
            super(context);
            init();

        }

        public ItemView(Context context, int i) {
            super(context);
            init(i);

        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();

        }

        public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();

        }

        private void init(int i) {
            button = new TextView(getContext());
            addView(button);
            // The layout params exist only after addView. Because the parent is a FrameLayout,
            // they are FrameLayout.LayoutParams, which makes the margin casts below valid.
            button.getLayoutParams().height = ViewUtils.dp2px(25);
            ((FrameLayout.LayoutParams) button.getLayoutParams()).rightMargin = ViewUtils.dp2px(8);
            ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin = ViewUtils.dp2px(8);
            button.setPadding(ViewUtils.dp2px(10), 0, ViewUtils.dp2px(10), 0);
            button.setBackgroundResource(R.drawable.advantage_round_bg);
            // The background from advantage_round_bg is cast to GradientDrawable so that its fill
            // can be tinted per tag.
            GradientDrawable myGrad = (GradientDrawable) button.getBackground();
            myGrad.setColor(Color.parseColor(colorArray[i%6]));
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 14dp.
            button.setTextSize(1, 14);
            button.setTextColor(getResources().getColorStateList(R.color.color_white));
            button.setGravity(Gravity.CENTER_VERTICAL);

        }

        private void init() {
            button = new TextView(getContext());
            addView(button);
            button.getLayoutParams().height = ViewUtils.dp2px(25);
            ((FrameLayout.LayoutParams) button.getLayoutParams()).rightMargin = ViewUtils.dp2px(8);
            ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin = ViewUtils.dp2px(8);
            button.setPadding(ViewUtils.dp2px(10), 0, ViewUtils.dp2px(10), 0);
            button.setBackgroundResource(R.drawable.advantage_round_bg);
            GradientDrawable myGrad = (GradientDrawable) button.getBackground();
            // Math.random() lies in [0, 1), so after scaling by 6 and truncating, the index is
            // always between 0 and 5.
            myGrad.setColor(Color.parseColor(colorArray[(int)(Math.random()*6)]));
            button.setTextSize(1, 14);
            button.setTextColor(getResources().getColorStateList(R.color.color_white));
            button.setGravity(Gravity.CENTER_VERTICAL);
        }
    }


}
