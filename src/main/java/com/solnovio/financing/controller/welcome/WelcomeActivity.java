/*
 * Shows the intro texts in PAGES as swipeable pages. The adapter inflates each page on demand and
 * removes it when the pager releases it. Only the last page shows the enter button. Without
 * isForShow the button opens MainActivity and finishes; with it, the button only finishes.
 */
package com.solnovio.financing.controller.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.main.MainActivity;

/**
 * Intro pages, shown on the first start of an installed version. With extra isForShow (replayed
 * from settings) the last page's button only closes the screen.
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Each row is {title, description}. The number of rows sets the page count, and the last row's
     * page gets the enter button.
     */
    private static final String[][] PAGES = {
            {"发现好项目", "浏览优质创业项目，一键关注，直接约谈创始人"},
            {"结识投资人", "找到合适的投资人与投资机构，向他们推荐你的项目"},
            {"入驻孵化器", "查看身边的孵化器，在线申请入驻"}
    };

    private boolean isForShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isForShow = getIntent().getBooleanExtra("isForShow", false);
        setContentView(R.layout.welcome_activity);
        ((ViewPager) findViewById(R.id.vpWelcome)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison matches a view to its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with attachToRoot false and added to the container explicitly below,
                // since the adapter must both attach the view and return it.
                View page = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.welcome_page, container, false);
                ((TextView) page.findViewById(R.id.lbWelcomeTitle)).setText(PAGES[position][0]);
                ((TextView) page.findViewById(R.id.lbWelcomeDesc)).setText(PAGES[position][1]);
                // Only the last page sets up btnEnter; on the others it keeps the visibility given
                // in welcome_page.
                if (position == PAGES.length - 1) {
                    View btnEnter = page.findViewById(R.id.btnEnter);
                    btnEnter.setVisibility(View.VISIBLE);
                    btnEnter.setOnClickListener(onClickEnter);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes exactly the view that instantiateItem added, so pages the pager lets go
                // of leave the container.
                container.removeView((View) object);
            }
        });
    }

    private View.OnClickListener onClickEnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When replayed from settings the intro just closes back to the caller. On first start
            // the main screen is opened before finishing, so the app does not close.
            if (!isForShow) {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            }
            finish();
        }
    };
}
