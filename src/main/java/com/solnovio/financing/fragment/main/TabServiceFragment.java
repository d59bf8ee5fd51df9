/*
 * Shows a services tab: panels that open other screens, and a ViewPager of topic cards loaded from
 * the "/topics" request that advances itself every 3000 ms. onCreateView inflates the layout once
 * and keeps it in contentView, so later calls reuse that view and restart scrolling instead of
 * loading again. loadTopics fills the shared topics list and calls startupScrollTopic, which posts
 * scrollTopic on contentView. MAdapter builds each page through getTopicView, which caches views
 * per topic in topicViews. onDestroyView removes the pending scrollTopic callback so the runnable
 * stops while no view is shown.
 */
package com.solnovio.financing.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.me.FeedbackActivity;
import com.solnovio.financing.model.ShareInfo;
import com.solnovio.financing.model.topic.BaseTopic;
import com.solnovio.financing.model.topic.TopicImageLink;
import com.solnovio.financing.model.topic.TopicInvestEvent;
import com.solnovio.financing.model.topic.TopicStartupSucceeds;
import com.solnovio.financing.model.topic.TopicStartups;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.controller.incubator.IncubatorActivity;
import com.solnovio.financing.view.investor.InvestorActivity;
import com.solnovio.financing.view.startup.topic.StartupListItemHeaderPageIndicator;
import com.solnovio.financing.view.startup.topic.StartupListItemImageLinkView;
import com.solnovio.financing.view.startup.topic.StartupListItemTopicInvestView;
import com.solnovio.financing.view.startup.topic.StartupListItemTopicNewsView;
import com.solnovio.financing.view.startup.topic.StartupListItemTopicSucceedsView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabServiceFragment extends Fragment {

    private View contentView;
    private MAdapter mAdapter;
    private View panelServiceIncubator;
    private View panelServiceInvestor;
    private View lbFeedback;
    private View panelServiceResource;
    private ViewPager vPages;
    private StartupListItemHeaderPageIndicator vPageIndicator;
    /**
     * Shared by MAdapter, scrollTopic and the load callback; it is cleared and refilled in place,
     * so the adapter always reads the current list.
     */
    private List<BaseTopic> topics = new ArrayList<>();
    /**
     * Page views cached per topic; cleared together with topics on each response so old views
     * never show new data.
     */
    private Map<BaseTopic, View> topicViews = new HashMap<>();
    /**
     * Set only after an Activity is present, so it stays false when loadTopics returns early.
     */
    private boolean hasLoadTopics = false;
    private boolean isTopicsLoading = false;
    /**
     * Page index that scrollTopic computes and moves to next.
     */
    private int curIndex = 0;
    private Fragment incubatorFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained fragment can get onCreateView again after onDestroyView; the cached view must
        // first leave its old parent, because addView fails on a view that already has one. Topics
        // are not reloaded here; auto-scroll is restarted because onDestroyView removed it.
        if(contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if(parent != null) {
                parent.removeView(contentView);
            }
            if(!topics.isEmpty()) {
                startupScrollTopic();
            }
            return contentView;
        }

        contentView = inflater.inflate(R.layout.tab_service_fragment, null);

        panelServiceIncubator = contentView.findViewById(R.id.panelServiceIncubator);
        panelServiceInvestor = contentView.findViewById(R.id.panelServiceInvestor);
        panelServiceResource = contentView.findViewById(R.id.panelServiceResource);
        lbFeedback = contentView.findViewById(R.id.lbFeedback);
        vPages = (ViewPager)contentView.findViewById(R.id.vPages);
        vPageIndicator = (StartupListItemHeaderPageIndicator)contentView.findViewById(R.id.vPageIndicator);

        mAdapter = new MAdapter();
        vPages.setAdapter(mAdapter);
        // The indicator receives page-change events so its marker follows the current page.
        vPages.setOnPageChangeListener(vPageIndicator);

        // Runs once per inflation; the reuse path above never reaches it.
        loadTopics();

        panelServiceIncubator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), IncubatorActivity.class);
                startActivity(intent);
            }
        });

        panelServiceInvestor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), InvestorActivity.class);
                startActivity(intent);
            }
        });
        panelServiceResource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.url = "http://www.portal.example/mtopic/resource.html?c=fapp";
                shareInfo.shareImg = "http://pp1.portal.example/mobi-topic-imgs/cyzy_02.jpg?2";
                shareInfo.shareTitle = "史上最真诚的融资，7天内完成直投";
                shareInfo.shareDesc = "天天投3650万助梦金，让每一个创业梦想都不被辜负";
                shareInfo.shareTI = "天天投3650万助梦金，让每一个创业梦想都不被辜负";
                // The page URL is the "staticUrl" config value, or the default host when unset,
                // plus the resource path.
                WebViewActivity.showWebView(getActivity(), "天天投3650助梦创业资源包", ConfigUtil.getStringConfig("staticUrl", "http://www.portal.example") + "/mtopic/resource.html?c=fapp", shareInfo);
            }
        });

        ViewUtils.onTouchStyleHelper(lbFeedback);

        lbFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        return contentView;
    }

    /**
     * Sends the topics request and, on success, rebuilds topics and the pager; isTopicsLoading is
     * set true first and back to false in both callbacks.
     */
    private void loadTopics() {
        isTopicsLoading = true;

        final Activity context = getActivity();
        if(context == null) {
            return;
        }

        hasLoadTopics = true;

        // The "lastViewStartups" value, 0 when unset, is sent as the "since" parameter and also
        // copied onto every kept topic.
        final long since = ConfigUtil.getLongConfig("lastViewStartups", 0L);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("since", since);

        NetworkManager.startQuery(new GetRequest("/topics", parameters), new CacheJsonResponseHandler(getActivity(), "/topics") {
            @Override
            public boolean onSuccessJson(JsonElement response, boolean isFromCache) {

                isTopicsLoading = false;

                JsonObject res = response.getAsJsonObject();
                res.get("count").getAsInt();
                List<BaseTopic> topics = BaseTopic.fromJson(res.get("data").getAsJsonArray());

                // The list is cleared before refilling, so a second success call, such as one for
                // a cached and one for a network result, replaces the pages instead of adding to
                // them.
                TabServiceFragment.this.topics.clear();
                topicViews.clear();

                // Only type 11 topics are kept. For response types 1, 11, 11 the list holds two
                // topics and the indicator shows two pages. An empty result leaves the list empty
                // with no auto-scroll, and the pager is still notified so it drops its old pages.
                if(topics != null && topics.size() > 0) {
                    for (BaseTopic topic : topics) {
                        if(topic.type == 11) {
                            topic.since = since;
                            TabServiceFragment.this.topics.add(topic);
                        }
                    }
                    startupScrollTopic();
                }

                vPageIndicator.setPageCount(TabServiceFragment.this.topics.size());
                mAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                isTopicsLoading = false;
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }

    private void startupScrollTopic() {
        // While the finger is down or moving the pending scroll is removed; on up or cancel it is
        // posted again for 3000 ms. Returning false leaves the swipe to the ViewPager.
        vPages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    contentView.removeCallbacks(scrollTopic);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    contentView.postDelayed(scrollTopic, 3000);
                }
                return false;
            }
        });
        // Removing first keeps a single scrollTopic pending when this runs from both onCreateView
        // and a load; stacked posts would shorten the interval.
        contentView.removeCallbacks(scrollTopic);
        contentView.postDelayed(scrollTopic, 3000);
    }

    @Override
    public void onResume() {
        Log.e("onResume", "onResume");
        super.onResume();
    }

    /**
     * Moves one page forward and wraps to the start: with 3 topics on page 2, curIndex becomes 3,
     * which is not below 3, so it resets to 0. It posts itself again, so it runs until its
     * callbacks are removed.
     */
    Runnable scrollTopic = new Runnable() {
        @Override
        public void run() {
            curIndex = vPages.getCurrentItem() + 1;
            if(curIndex >= topics.size()) {
                curIndex = 0;
            }
            vPages.setCurrentItem(curIndex, true);
            contentView.postDelayed(this, 3000);
        }
    };

    /**
     * Pages come straight from topics, and page views come from getTopicView.
     */
    public class MAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which is
            // needed because topics is replaced in place and old positions mean nothing.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Image link views match when they hold the same TopicImageLink reference; every other
            // view matches only itself.
            if (o != null && o instanceof StartupListItemImageLinkView && view != null && view instanceof StartupListItemImageLinkView) {
                return ((StartupListItemImageLinkView) o).topicImageLink == ((StartupListItemImageLinkView) view).topicImageLink;
            }
            else {
                return view == o;
            }
        }

        private View getItem(int position) {
            BaseTopic topic = topics.get(position);
            return getTopicView(topic);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = getItem(position);
            // The view itself is returned as the page key, which isViewFromObject and destroyItem
            // rely on.
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object instanceof View)
                container.removeView(((View)object));
        }

    }

    /**
     * Views are built by topic type and cached. The casts assume each type number comes with the
     * matching topic subclass. A null topic gets an uncached blank view.
     */
    private View getTopicView(BaseTopic topic) {
        if(topic == null) return new View(getActivity());
        View ret = topicViews.get(topic);
        if(ret == null) {
            switch (topic.type) {
                case 1:
                    StartupListItemTopicNewsView topicNewsView = new StartupListItemTopicNewsView(getActivity());
                    topicNewsView.setTopicStartups((TopicStartups)topic);
                    ret = topicNewsView;
                    break;
                case 2:
                    StartupListItemTopicSucceedsView topicSucceedsView = new StartupListItemTopicSucceedsView(getActivity());
                    topicSucceedsView.setTopicStartupSucceeds((TopicStartupSucceeds)topic);
                    ret = topicSucceedsView;
                    break;
                case 3:
                    StartupListItemTopicInvestView topicInvestView = new StartupListItemTopicInvestView(getActivity());
                    topicInvestView.setTopicInvestEvent((TopicInvestEvent)topic);
                    ret = topicInvestView;
                    break;
                case 4:
                case 5:
                case 6:
                case 11:
                    StartupListItemImageLinkView imageLinkView = new StartupListItemImageLinkView(getActivity());
                    imageLinkView.setTopicImageLink((TopicImageLink)topic);
                    ret = imageLinkView;
                    break;
            }
            // An unknown type stores null here and returns a new blank View. Because the stored
            // value is null, every later call builds another blank view.
            topicViews.put(topic, ret);
            if(ret == null) {
                ret =  new View(getActivity());
            }
        }
        return ret;
    }

    @Override
    public void onPause() {
        Log.e("onPause", "onPause");

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.e("onStop", "onStop");

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.e("onDestroyView", "onDestroyView");
        // Stops auto-scroll once the view goes away; contentView itself is kept, and onCreateView
        // posts the callback again if topics exist.
        contentView.removeCallbacks(scrollTopic);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only logs; the cached contentView, topics and topicViews stay with this fragment
        // instance until it is discarded.
        Log.e("onDestroy", "onDestroy");

        super.onDestroy();
    }
}
