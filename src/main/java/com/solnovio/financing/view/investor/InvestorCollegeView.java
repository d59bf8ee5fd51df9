/*
 * Lists a user's colleges, one inflated name row per education entry inside panelContainer.
 * setUser rebuilds the list from scratch on each call.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Education;
import com.solnovio.financing.model.User;

public class InvestorCollegeView extends FrameLayout implements IUserDetailItem {

    public InvestorCollegeView(Context context) {
        super(context);
        init();
    }

    public InvestorCollegeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvestorCollegeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private ViewGroup panelContainer;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.investor_college_view, this);
        panelContainer = (ViewGroup)findViewById(R.id.panelContainer);
    }

    @Override
    public int getViewType() {
        return TYPE_ITEM_DETAIL;
    }

    @Override
    public void setUser(User user) {
        // Clearing first keeps repeated setUser calls from stacking duplicate rows. A null or
        // empty college list leaves the panel empty.
        panelContainer.removeAllViews();
        if(user.colleges != null && user.colleges.size() > 0){
            for(Education e : user.colleges){
                // Entries without a college object are skipped, so no blank rows appear.
                if(e.college == null){
                    continue;
                }
                // Inflated with a null parent, so layout attributes on the item layout's root
                // element are ignored.
                ViewGroup itemView = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.investor_college_item_view,null);
                TextView lbName = (TextView)itemView.findViewById(R.id.lbName);
                lbName.setText(e.college.name);
                panelContainer.addView(itemView);
            }
        }
    }
}
