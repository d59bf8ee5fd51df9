/*
 * Shows a user's follower and following counts in two labels, filled by setUser from the user's
 * statistic object.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.User;
import com.solnovio.financing.model.UserStatistic;

public class InvestorStatView extends FrameLayout implements IUserDetailItem{

    private TextView lbFollow;
    private TextView lbView;

    public InvestorStatView(Context context) {
        super(context);
        init();
    }

    public InvestorStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvestorStatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.investor_stat_view, this);
        lbFollow = (TextView) findViewById(R.id.lbFollow);
        lbView = (TextView) findViewById(R.id.lbView);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void setUser(User user) {
        UserStatistic statistic = user.statistic;
        // A user without a statistic shows zero in both labels, so text from a previous user is
        // not left behind.
        if(statistic != null) {
            lbFollow.setText(String.format("粉丝：%d", statistic.follower));
            // lbView shows the following count taken from statistic.following.
            lbView.setText(String.format("关注：%d", statistic.following));
        } else {
            lbFollow.setText("粉丝：0");
            lbView.setText("关注：0");
        }
    }

}
