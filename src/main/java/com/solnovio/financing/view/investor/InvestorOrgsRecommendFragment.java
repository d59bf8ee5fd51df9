/*
 * Fragment that shows the recommended-organization match list once the "isMatchInvestor" user
 * config flag is true, and an InvestorMatchView otherwise. onCreateView reads its arguments,
 * inflates the layout and picks the view for the current flag. onResume checks the flag again and
 * switches to the list once it has turned true. Each of the two views is made at most once per
 * created view hierarchy.
 */
package com.solnovio.financing.view.investor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.UserConfigUtil;

// 推荐投资机构列表
public class InvestorOrgsRecommendFragment extends Fragment {
    /**
     * Argument keys read in onCreateView.
     */
    public static final String ARG_IS_ENABLE_HIDDEN = "isEnableHidden";
    public static final String ARG_STRING_FILTER = "strFilter";
    private ViewGroup contentView;
    private String strFilter;
    private boolean isEnableHidden;

    private FrameLayout panelListView;
    private FrameLayout panelMatchView;
    private InvestorOrgsMatchListView matchListView;
    private InvestorMatchView matchView;

    private View.OnClickListener onClickBtnShowAllInvestor;
    private boolean hasMatched = false;

    public void setOnClickBtnShowAllInvestor(View.OnClickListener onClickBtnShowAllInvestor) {
        this.onClickBtnShowAllInvestor = onClickBtnShowAllInvestor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context ctx = getActivity();
        // Arguments must be set before the view is created, since they are read without a null
        // check.
        strFilter = getArguments().getString(ARG_STRING_FILTER);
        // Without the argument, isEnableHidden defaults to true.
        isEnableHidden = getArguments().getBoolean(ARG_IS_ENABLE_HIDDEN, true);
        contentView = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.organization_list_fragment, null);
        panelListView = (FrameLayout) contentView.findViewById(R.id.panelListView);
        panelMatchView = (FrameLayout) contentView.findViewById(R.id.panelMatchView);
        // The old views belong to the previous layout, so they are cleared and made again for the
        // new one.
        matchListView = null;
        matchView = null;
        hasMatched = UserConfigUtil.getBooleanConfig("isMatchInvestor",false);

        showMyMatchOrgs();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches only once: when the flag was false at the last check and is true now.
        if(hasMatched == false && UserConfigUtil.getBooleanConfig("isMatchInvestor", false)){
            showMyMatchOrgs();
        }
    }

    /**
     * Both panels are shown first; the matched branch of initMyMatchOrgsView then hides the match
     * panel.
     */
    private void showMyMatchOrgs() {
        panelListView.setVisibility(View.VISIBLE);
        panelMatchView.setVisibility(View.VISIBLE);
        initMyMatchOrgsView();
    }

    private void initMyMatchOrgsView() {
        // The flag is read again here, so hasMatched stays true after the switch and onResume
        // stops checking.
        hasMatched = UserConfigUtil.getBooleanConfig("isMatchInvestor",false);
        if(hasMatched){
            if(matchListView == null){
                // Drops the match view and hides its panel before the list is shown.
                panelMatchView.removeAllViews();
                panelMatchView.setVisibility(View.GONE);
                panelListView.setVisibility(View.VISIBLE);
                matchListView = new InvestorOrgsMatchListView(getActivity());
                panelListView.addView(matchListView);
                // The layout params exist only after addView, so they are changed after it.
                matchListView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                matchListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                // The listener is passed only at creation, so setOnClickBtnShowAllInvestor on the
                // fragment must be called before the list is made to reach the button.
                matchListView.setOnClickBtnShowAllInvestor(onClickBtnShowAllInvestor);
            }
        }else{
            if(matchView == null) {
                // Clears the list panel so only the match view is shown.
                panelListView.removeAllViews();
                matchView = new InvestorMatchView(getActivity());
                panelMatchView.addView(matchView);
                matchView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                matchView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

    }


}
