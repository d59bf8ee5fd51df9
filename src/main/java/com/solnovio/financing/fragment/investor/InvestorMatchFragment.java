/*
 * Shows one of three panels for investor matching, chosen each time the fragment resumes. When the
 * "isMatchInvestor" config is false it shows the introduction view. Otherwise it embeds a child
 * InvestorListFragment for "/investors/matched" and shows its result panel. If a load leaves that
 * list empty, it switches to the empty panel and stays there. The "show all investors" button only
 * forwards clicks to a listener set from outside.
 */
package com.solnovio.financing.fragment.investor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovio.financing.R;
import com.solnovio.financing.model.User;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.view.investor.InvestorMatchView;

import java.util.List;

public class InvestorMatchFragment extends Fragment {

    private View contentView;
    public View btnShowAllInvestor;
    private View panelMatchEmpty;
    private View panelMatchResult;
    private InvestorMatchView panelMatchView;
    private View panelMatchResultInfo;
    private InvestorListFragment listFragment;

    private View.OnClickListener onClickBtnShowAllInvestor;
    /**
     * Remembers an empty match result across resumes, because the child list is created only once
     * and does not load again on resume.
     */
    private boolean isMatchedEmpty = false;

    public void setOnClickBtnShowAllInvestor(View.OnClickListener onClickBtnShowAllInvestor) {
        this.onClickBtnShowAllInvestor = onClickBtnShowAllInvestor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.investor_match_fragment, null);
        panelMatchResult = contentView.findViewById(R.id.panelInvestorMatchResult);
        panelMatchEmpty = contentView.findViewById(R.id.panelMatchEmpty);
        panelMatchView = (InvestorMatchView) contentView.findViewById(R.id.panelMatchView);
        panelMatchResultInfo = contentView.findViewById(R.id.panelMatchResultInfo);
        btnShowAllInvestor = contentView.findViewById(R.id.btnShowAllInvestor);

        btnShowAllInvestor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks do nothing until a listener has been set, and the button itself is passed
                // on as the clicked view.
                if (onClickBtnShowAllInvestor != null) {
                    onClickBtnShowAllInvestor.onClick(btnShowAllInvestor);
                }
            }
        });

        panelMatchView.lbInfo.setText("不同的投资人投资项目的行业与阶段不同\n"
                + "天天投会根据你的项目特点\n为你推荐最匹配的投资人\n大大提升你的融资效率");
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a config change made on another screen takes effect when the
        // user comes back.
        refreshContentStat();
    }

    private void refreshContentStat() {
        // A missing config value counts as false, so the introduction view is shown.
        if (!UserConfigUtil.getBooleanConfig("isMatchInvestor", false)) {
            showContentByStat(panelMatchView);
        }
        else {
            // The first time, the child list is created and attached. Later resumes only pick
            // between the result and empty panels.
            if (listFragment == null) {
                showContentByStat(panelMatchResult);
                listFragment = new InvestorListFragment();
                Bundle arguments = new Bundle();
                arguments.putString(InvestorListFragment.ARG_STRING_FILTER, "/investors/matched");
                listFragment.setArguments(arguments);
                listFragment.setOnDataLoadedListener(new InvestorListFragment.OnDataLoadedListener() {

                    @Override
                    public void onLoad(List<User> allInvestors, List<User> loadedInvestors) {
                        // The whole accumulated list is checked after every successful load. Once
                        // set, isMatchedEmpty is never cleared in this class.
                        if (allInvestors.size() == 0) {
                            isMatchedEmpty = true;
                            showContentByStat(panelMatchEmpty);
                        }
                    }
                });
                // Goes through the child fragment manager, so the list's lifecycle follows this
                // fragment and fills the result panel.
                getChildFragmentManager().beginTransaction().replace(R.id.panelInvestorMatchResult, listFragment)
                        .commit();
            }
            else {
                if (isMatchedEmpty) {
                    showContentByStat(panelMatchEmpty);
                }
                else {
                    showContentByStat(panelMatchResult);
                }
            }
        }
    }

    /**
     * Exactly one of the three panels is made visible, and passing any other view hides all three.
     */
    private void showContentByStat(View willShowView) {
        panelMatchResult.setVisibility(willShowView == panelMatchResult ? View.VISIBLE : View.GONE);
        panelMatchEmpty.setVisibility(willShowView == panelMatchEmpty ? View.VISIBLE : View.GONE);
        panelMatchView.setVisibility(willShowView == panelMatchView ? View.VISIBLE : View.GONE);
    }
}
