package com.solnovio.financing.controller.me.prefer;

import android.os.Bundle;
import android.view.View;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.ReqPutMyPrefer;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.view.base.TitleDefault;
import com.google.gson.JsonElement;

/**
 * Investment preference editor: categories, fund stages, then free text, one page at a time.
 * The pages edit my shared prefer (PreferService); the last page saves it with PUT /me/prefer.
 */
public class MyPreferActivity extends BaseActivity {

    private static final String[] TITLES = {"关注领域", "融资阶段", "更多要求"};

    private TitleDefault title;
    private MyPreferEditBaseFragment[] pages;
    private int pageIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_prefer_activity);
        title = (TitleDefault) findViewById(R.id.title);
        title.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pages = new MyPreferEditBaseFragment[]{new MyPreferEditCates(), new MyPreferEditFundStage(), new MyPreferEditExtra()};
        showPage(0);
    }

    private void showPage(int index) {
        pageIndex = index;
        title.setTitle("投资偏好 - " + TITLES[index]);
        title.setRightButton(index == pages.length - 1 ? "保存" : "下一步", onClickNext);
        getSupportFragmentManager().beginTransaction().replace(R.id.panelContent, pages[index]).commit();
        getSupportFragmentManager().executePendingTransactions();
        // A page bringing its own title bar (fund stages) would show it under this one. The
        // first page's view only exists once the activity has started; it has no title bar.
        View pageView = pages[index].getView();
        if (pageView != null && pageView.findViewById(R.id.title) != null) {
            pageView.findViewById(R.id.title).setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyPreferEditBaseFragment page = pages[pageIndex];
            // A page that returns true keeps the user on it.
            if (page.commitEdit()) {
                return;
            }
            page.onLeave();
            if (pageIndex < pages.length - 1) {
                showPage(pageIndex + 1);
            } else {
                savePrefer();
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (pageIndex > 0) {
            pages[pageIndex].onLeave();
            showPage(pageIndex - 1);
        } else {
            super.onBackPressed();
        }
    }

    private void savePrefer() {
        ReqPutMyPrefer req = new ReqPutMyPrefer();
        req.prefer = PreferService.getInstance().getPrefer(this);
        NetworkManager.startQuery(req, new ProgressBarResponseHandler(this, "保存中...", "保存成功", null, true) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                PreferService.getInstance().cacheMyPreferToLocal(MyPreferActivity.this);
                setResult(RESULT_OK);
                finish();
                return false;
            }
        });
    }
}
