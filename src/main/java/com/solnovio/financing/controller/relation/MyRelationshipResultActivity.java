package com.solnovio.financing.controller.relation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.investor.InvestorListActivity;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogShare;

/**
 * What the contacts match found: how many app users are in my network and my rank among my
 * friends, with a link to the investors in that network and a share of the rank.
 */
public class MyRelationshipResultActivity extends BaseActivity {

    /**
     * Rank of my network among my friends'; brag is true when it is good enough to show off.
     */
    public static class Rank {
        public int count;
        public int rank;
        public boolean brag;
    }

    public static void showResult(Context ctx, Rank rank) {
        Intent intent = new Intent(ctx, MyRelationshipResultActivity.class);
        intent.putExtra("rank", GSONUtil.getGsonInstence().toJson(rank));
        ctx.startActivity(intent);
    }

    private Rank rank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rank = GSONUtil.getGsonInstence().fromJson(getIntent().getStringExtra("rank"), Rank.class);
        if (rank == null) {
            finish();
            return;
        }
        setContentView(R.layout.my_relationship_result_activity);
        ((TitleDefault) findViewById(R.id.title)).setTitle("我的人脉");
        ((TextView) findViewById(R.id.lbCount)).setText(String.valueOf(rank.count));
        TextView lbRank = (TextView) findViewById(R.id.lbRank);
        lbRank.setText(rank.count == 0 ? "你的通讯录中还没有好友加入，邀请好友一起来拓展人脉"
                : "你的人脉在好友中排第" + rank.rank + "名");
        View btnInvestors = findViewById(R.id.btnInvestors);
        btnInvestors.setVisibility(rank.count == 0 ? View.GONE : View.VISIBLE);
        btnInvestors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvestorListActivity.showInvestorList(MyRelationshipResultActivity.this, "人脉中的投资人",
                        "/investors_list/All?connected=1");
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rank.count == 0) {
                    DialogShare.shareAppWhenRelationNone(MyRelationshipResultActivity.this);
                } else {
                    DialogShare.shareAppWhenRelationRank(MyRelationshipResultActivity.this, rank);
                }
            }
        });
    }
}
