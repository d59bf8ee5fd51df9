package com.solnovio.financing.view.investor;

import android.os.Bundle;

import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.fragment.main.TabInvestorFragment;

/**
 * The investor tab as a screen of its own; its title back button closes it.
 */
public class InvestorActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TabInvestorFragment()).commit();
        }
    }
}
