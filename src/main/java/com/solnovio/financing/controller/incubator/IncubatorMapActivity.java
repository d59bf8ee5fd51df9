/*
 * Shows incubators on a 2D AMap map alongside a ViewPager of cards, loading either the incubators
 * near the camera centre or the user's matched list, depending on the launch intent. Each load
 * clears the list, the marker map and the map overlays. It then adds one entry and one marker per
 * address that has coordinates, so list index, pager page and numbered marker icon stay aligned.
 * Marker clicks and page swipes both go through setMarkerFocused and mFocusedMarker, which keep
 * one marker blue and the pager on its page. The activity also acts as the map's location source,
 * forwarding network fixes to the blue-dot listener, and it forwards its lifecycle calls to the
 * MapView.
 */
package com.solnovio.financing.controller.incubator;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.solnovio.financing.R;
import com.solnovio.financing.constant.StatUtils;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.ReqGetIncubatorsByField;
import com.solnovio.financing.net.request.ReqPostCampsApplications;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.startup.IncubatorMapItemView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements LocationSource so the map calls activate and deactivate, and AMapLocationListener so
 * LocationManagerProxy can deliver fixes to onLocationChanged.
 */
public class IncubatorMapActivity extends BaseActivity implements LocationSource,
        AMapLocationListener {

    // 地图SDK组件
    private AMap aMap;
    /**
     * Receives onCreate, onResume, onPause, onSaveInstanceState and onDestroy from this activity's
     * matching lifecycle methods below.
     */
    private MapView mapView;

    private TitleDefault mTitle;
    private ViewPager viewPager;
    // 地图SDK的定位组件
    private LocationManagerProxy mAMapLocationManager;

    private UiSettings mUiSettings;// 定义一个UiSettings对象
    /**
     * Blue-dot listener handed in by the map through activate; it is null before activation and
     * after deactivate, and fixes arriving then are dropped.
     */
    private OnLocationChangedListener mListener;

    private Button btnMyLocation, btnFindHere;
    private MAdapter mAdapter;
    /**
     * Backing list of the pager: an entry's index is its page number and also picks its marker's
     * numbered icon.
     */
    private List<Startup> incubators = new ArrayList<Startup>();

    // incubator map marker
    private Map<Startup, Marker> mapMarkers = new HashMap<Startup, Marker>();

    /**
     * Set by the load methods, true only for matched lists; it is read when a page is
     * instantiated, so it affects only pages created afterwards.
     */
    private boolean isApplyInBatch = false;
    /**
     * Incubators chosen for a batch application: filled by check toggles and by pre-selecting
     * unapplied matches, emptied after a successful application.
     */
    private Set<Startup> checkedIncubators = new HashSet<Startup>();

    /**
     * Marker currently drawn blue; it is assigned before its icon changes, so the page-change
     * callback this triggers finds it already focused and stops early.
     */
    private Marker mFocusedMarker;

    // 页面获取数据的请求
    private ReqGetIncubatorsByField reqGetIncubators;
    public static final String INTENT_ACTION = "action";
    public static final String ACTION_SHOW_NEAR_BY_INCUBATOR = "showNearBy";
    public static final String ACTION_SHOW_MY_MATCHED = "myMatched";
    /**
     * Overwritten in onCreate from the intent extra; when the extra is absent it becomes null and
     * the nearby search branch runs.
     */
    private String mIntentAction = ACTION_SHOW_NEAR_BY_INCUBATOR;
    private Handler mHandler;

    /**
     * Opens the screen in matched mode, which hides the search-here button and loads
     * recommendations, then records a statistics event.
     */
    public static void showMyMatchedIncubators(Context ctx) {
        Intent intent = new Intent(ctx, IncubatorMapActivity.class);
        intent.putExtra(INTENT_ACTION, ACTION_SHOW_MY_MATCHED);
        ctx.startActivity(intent);
        StatUtils.trackCustomKVEvent(ctx, "map", "from", "ShowMatchedIncubators");
    }

    /**
     * Opens the screen in nearby mode, which searches around the map's camera centre once the
     * delayed first load runs.
     */
    public static void showNearByIncubators(Context ctx) {
        Intent intent = new Intent(ctx, IncubatorMapActivity.class);
        intent.putExtra(INTENT_ACTION, ACTION_SHOW_NEAR_BY_INCUBATOR);
        ctx.startActivity(intent);
        StatUtils.trackCustomKVEvent(ctx, "map", "from", "SearchIncubatorOnMap");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incubator_map_activity);

        mTitle = (TitleDefault) findViewById(R.id.title);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        btnMyLocation = (Button) findViewById(R.id.btnMyLocation);
        btnFindHere = (Button) findViewById(R.id.btnFindHere);

        mapView = (MapView) findViewById(R.id.map);
        // Forwarded before initMap calls getMap on this view.
        mapView.onCreate(savedInstanceState);

        mTitle.setTitle("地图模式");

        ViewUtils.onTouchStyleHelper(btnMyLocation);
        ViewUtils.onTouchStyleHelper(btnFindHere);
        btnMyLocation.setOnClickListener(onClickBtnMyLocation);
        btnFindHere.setOnClickListener(onClickBtnFindHere);

        initMap();

        // Keeps up to three pages on each side attached, so several views can sit in showingViews
        // and be refreshed by notifyDataOnPages.
        viewPager.setOffscreenPageLimit(3);
        mAdapter = new MAdapter();
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);

        mIntentAction = getIntent().getStringExtra(INTENT_ACTION);

        if (ACTION_SHOW_MY_MATCHED.equals(mIntentAction)) {
            // Matched mode does not search by area, so the search-here button is hidden.
            btnFindHere.setVisibility(View.GONE);
        }
        // 初始化页面获取数据请求
        reqGetIncubators = new ReqGetIncubatorsByField();
        mHandler = new Handler();
        // The first load waits 700 ms; onDestroy removes this callback if it has not run yet.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ACTION_SHOW_MY_MATCHED.equals(mIntentAction)) {
                    // 搜索推荐的孵化器
                    loadIncubatorsMyMatched();
                } else {
                    // 搜索附近的孵化器
                    loadIncubatorsInArea();

                }

            }
        }, 700L); // 延后700毫秒再加载数据
    }

    /**
     * 初始化地图，以及地图的图层和一些参数
     */
    private void initMap() {
        // Fetches the map and its settings only on the first call; the settings below are applied
        // on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();

        }

        // Registers this activity as location source, so the map calls activate when it needs
        // fixes and deactivate when it stops.
        aMap.setLocationSource(this);// 设置定位监听
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setScaleControlsEnabled(true);
        // 不显示放大、缩小按钮
        mUiSettings.setZoomControlsEnabled(false);
        // 显示定位蓝点
        aMap.setMyLocationEnabled(true);

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Clicking the marker that is already focused returns false, leaving the click to
                // the map's default handling. Otherwise the old marker turns red, the new one blue
                // and the pager moves to its page, and returning true marks the click as handled.
                if (mFocusedMarker != null) {
                    if (marker == mFocusedMarker) {
                        return false;
                    }
                    setMarkerFocused(mFocusedMarker, false);
                }
                // Assigned before setMarkerFocused because that call moves the pager, and
                // onPageSelected then sees this marker as focused and returns.
                mFocusedMarker = marker;
                setMarkerFocused(marker, true);
                aMap.invalidate();

                return true;
            }
        });

        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {
            }
        });

    }

    /**
     * Updates a marker's icon, and when focusing also the pager page, to match its place in incubators. The first ten
     * entries get numbered icons (position 0 uses "icon_mark1"), later ones the small icon; blue
     * means focused, red unfocused.
     */
    private void setMarkerFocused(Marker marker, boolean focused) {
        // The startup attached in addMarker identifies the entry; indexOf gives -1 if it is not in
        // incubators, which selects the small icon. Example: focusing position 2 loads
        // icon_mark3_blue_3.png.
        Startup startup = (Startup) marker.getObject();
        int position = incubators.indexOf(startup);
        if (focused) {
            if (position >= 0 && position < 10) {
                marker.setIcon(BitmapDescriptorFactory.fromAsset("image/mapmarker/icon_mark"
                        + (position + 1) + "_blue_3.png"));
            } else {
                marker.setIcon(BitmapDescriptorFactory
                        .fromAsset("image/mapmarker/icon_mark_sm_blue_3.png"));
            }
        } else {
            if (position >= 0 && position < 10) {
                marker.setIcon(BitmapDescriptorFactory.fromAsset("image/mapmarker/icon_mark"
                        + (position + 1) + "_red_3.png"));
            } else {
                marker.setIcon(BitmapDescriptorFactory
                        .fromAsset("image/mapmarker/icon_mark_sm_red_3.png"));
            }
        }
        if (focused) {
            // When the page changes this fires onPageSelected, which finds the marker already in
            // mFocusedMarker and returns without refocusing.
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed first load if it is still pending, before the map view is torn down.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Forwards a fix only while activated and only when its error code is 0, so a failed fix
        // does not move the blue dot.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            }
        }
    }

    /**
     * Plain Location callbacks are ignored; fixes are handled in the AMapLocation overload above.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The manager is created once per activation; deactivate destroys it and resets the field,
        // so a later activate requests updates again.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 网络定位，间隔60秒，距离间隔10米
            mAMapLocationManager.requestLocationData("lbs", 60 * 1000,
                    10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first makes any fix that arrives during teardown be dropped by
        // onLocationChanged.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    private void showCheckedInfo() {
        if (checkedIncubators.size() > 0) {
        }
    }

    // 页面切换的时候，切换选中的marker
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Page index equals list index; if that entry has no marker, nothing changes.
            Startup incubator = incubators.get(position);
            Marker marker = mapMarkers.get(incubator);
            if (marker != null) {
                if (mFocusedMarker != null) {
                    // Returning here ends the round trip with setMarkerFocused, which calls
                    // setCurrentItem for this same page.
                    if (mFocusedMarker == marker) {
                        return;
                    }
                    setMarkerFocused(mFocusedMarker, false);
                }
                mFocusedMarker = marker;
                setMarkerFocused(marker, true);
                // Pans to the marker over 400 ms while keeping the current zoom.
                CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(marker.getPosition());
                aMap.animateCamera(cameraUpdate, 400, null);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    // 申请孵化器
    View.OnClickListener onClickJoin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 如果未登陆则强制要求登陆
            if (!AccountService.getInstance().isAuthed()) {
                LoginFragment.startLogin(IncubatorMapActivity.this);
            } else {
                // An empty selection only shows a prompt, so no request is sent without ids.
                if (checkedIncubators == null || checkedIncubators.size() == 0) {
                    ToastUtil.showToast(IncubatorMapActivity.this, "请选择孵化器");
                    return;
                }
                // Sends the ids of all checked incubators in one request; the set's iteration
                // order decides the order of the ids.
                ReqPostCampsApplications reqest = new ReqPostCampsApplications();
                reqest.campIds = new ArrayList<Long>();
                for (Startup i : (Set<Startup>) checkedIncubators) {
                    reqest.campIds.add(i.id);
                }
                NetworkManager.startQuery(reqest, new ProgressBarResponseHandler(
                        IncubatorMapActivity.this, "申请中...", "申请成功", 1000L) {
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        // Marks each submitted incubator as applied on the local objects, creating
                        // the camp object if absent; notifyDataOnPages then rebinds the open pages
                        // to these updated objects.
                        for (Startup i : checkedIncubators) {
                            if (i.camp == null) {
                                i.camp = new Startup.Camp();
                            }
                            i.camp.applied = true;
                        }
                        mAdapter.notifyDataSetChanged();
                        mAdapter.notifyDataOnPages();

                        // The selection is emptied only in the success callback; otherwise it
                        // stays as it was.
                        checkedIncubators.clear();
                        showCheckedInfo();
                        return false;
                    }
                });
            }
        }
    };

    View.OnClickListener onClickBtnMyLocation = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getMyLocation is null until a fix has reached the blue dot; otherwise the camera
            // pans there without changing zoom.
            Location myLoaction = aMap.getMyLocation();
            if (myLoaction == null) {
                ToastUtil.showToast(IncubatorMapActivity.this, "还未获取到当前位置");
            } else {
                CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(myLoaction
                        .getLatitude(), myLoaction.getLongitude()));
                aMap.animateCamera(cameraUpdate, 400, null);
            }
        }
    };

    View.OnClickListener onClickBtnFindHere = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Searches again around the current camera centre, with a radius derived from the
            // current zoom.
            loadIncubatorsInArea();

        }
    };

    /**
     * Pager adapter whose page objects are IncubatorMapItemView instances bound by position to
     * entries of incubators.
     */
    public class MAdapter extends PagerAdapter {
        /**
         * Views currently attached to the pager: added in instantiateItem and removed in
         * destroyItem.
         */
        public List<IncubatorMapItemView> showingViews = new ArrayList<IncubatorMapItemView>();

        @Override
        public int getCount() {
            return incubators.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Rebinds each attached view to its own startup object, so in-place changes such as the
         * applied flag are redrawn; an exception is printed and ends the loop.
         */
        public void notifyDataOnPages() {
            try {
                for (int i = 0; i < showingViews.size(); i++) {
                    IncubatorMapItemView itemView = showingViews.get(i);
                    itemView.setStartup(itemView.getStartup());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Views whose startup is no longer in incubators report POSITION_NONE, so
            // notifyDataSetChanged removes them after a reload; the rest keep their place.
            IncubatorMapItemView itemView = (IncubatorMapItemView) object;
            Startup startup = itemView.getStartup();
            if (!incubators.contains(startup)) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is created for every page; the check button is wired only in batch mode
            // and is otherwise hidden.
            IncubatorMapItemView itemView = new IncubatorMapItemView(IncubatorMapActivity.this);
            container.addView(itemView);

            if (isApplyInBatch) {
                itemView.setOnCheckedListener(onItemCheckedListener);
            } else {
                itemView.hideBtnCheck();
            }
            Startup incubator = incubators.get(position);
            itemView.setStartup(incubator);

            // Restores the check state from the set, so pre-selected matches appear checked when
            // they are paged in.
            if (checkedIncubators != null) {
                itemView.setChecked(checkedIncubators.contains(incubator));
            }

            showingViews.add(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Keeps showingViews limited to attached views, which notifyDataOnPages relies on.
            showingViews.remove(object);
            container.removeView((IncubatorMapItemView) object);
        }
    }

    IncubatorMapItemView.OnCheckedListener onItemCheckedListener = new IncubatorMapItemView.OnCheckedListener() {
        @Override
        public void onCheckChanged(IncubatorMapItemView itemView, Startup startup,
                boolean isChecked) {
            // Recreates the set if it is null; unchecking an entry that was never added leaves the
            // set unchanged.
            if (checkedIncubators == null) {
                checkedIncubators = new HashSet<Startup>();
            }
            if (isChecked) {
                checkedIncubators.add(startup);
            } else {
                if (checkedIncubators.contains(startup)) {
                    checkedIncubators.remove(startup);
                }
            }
            showCheckedInfo();
        }
    };

    /**
     * Loads the user's matched incubators for the saved match city, turns on batch mode, fits the
     * camera to the results and pre-selects those not yet applied.
     */
    public void loadIncubatorsMyMatched() {
        isApplyInBatch = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mode", 1);
        // Falls back to an empty residence when no match city has been saved.
        String strCity = UserConfigUtil.getStringConfig("matchCity", "");
        params.put("residence", strCity);
        NetworkManager.startQuery(new GetRequest("/camps/matched", params),
                new ProgressBarResponseHandler(this, "搜索中...", null, 0L) {
                    @Override
                    public boolean onSuccessJson(JsonElement response) {
                        incubators.clear();
                        mapMarkers.clear();
                        // The list, the marker map and every overlay are cleared together, so
                        // markers from the previous load are gone before new ones are added.
                        aMap.clear();

                        JsonObject res = response.getAsJsonObject();
                        int account = res.get("count").getAsInt();
                        // A zero count only shows a message; the data field is still parsed.
                        if (account == 0) {
                            ToastUtil.showToast(IncubatorMapActivity.this, "未找到推荐的孵化器");
                        }

                        List<Startup> data = GSONUtil.getGsonInstence().fromJson(res.get("data"),
                                new TypeToken<List<Startup>>() {
                                }.getType());
                        if (data != null && data.size() > 0) {

                            for (Startup i : data) {
                                // Entries without addresses, or whose only address lacks
                                // coordinates, are left off both the map and the pager.
                                if (i.addrs != null && i.addrs.size() > 0) {
                                    if (i.addrs.size() == 1) {
                                        Startup.Address addr = i.addrs.get(0);
                                        if (addr.geo != null && addr.geo.length() > 0) {
                                            incubators.add(i);
                                            mapMarkers.put(i, addMarker(i));
                                        }
                                    } else {
                                        // 每个有坐标的地址单独作为一个孵化器显示
                                        for (Startup.Address addr : i.addrs) {
                                            if (addr.geo != null && addr.geo.length() != 0) {
                                                // A Gson round trip through a JSON tree makes a
                                                // separate copy that keeps only this address, so
                                                // each copy gets its own page and marker and
                                                // addMarker's get(0) reads the right point. Example:
                                                // three addresses, two with coordinates, give two
                                                // entries.
                                                Startup s = GSONUtil
                                                        .getGsonInstence()
                                                        .fromJson(
                                                                GSONUtil.getGsonInstence()
                                                                        .toJsonTree(i),
                                                                Startup.class);
                                                s.addrs = new ArrayList<Startup.Address>();
                                                s.addrs.add(addr);
                                                // Added to incubators before addMarker runs, so
                                                // indexOf finds its index and the marker gets the
                                                // matching numbered icon.
                                                incubators.add(s);
                                                mapMarkers.put(s, addMarker(s));
                                            }
                                        }
                                    }

                                }
                            }

                            if (incubators.size() == 0) {
                                ToastUtil.showToast(IncubatorMapActivity.this, "在地图上未找到推荐的孵化器");
                            } else {
                                // Fits the camera around every new marker with 10 dp of padding;
                                // this runs only when at least one entry was added, so the builder
                                // is never empty.
                                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                for (Startup startup : mapMarkers.keySet()) {
                                    Marker marker = mapMarkers.get(startup);
                                    boundsBuilder.include(marker.getPosition());
                                }
                                LatLngBounds bounds = boundsBuilder.build();
                                aMap.animateCamera(
                                        CameraUpdateFactory.newLatLngBounds(bounds,
                                                ViewUtils.dp2px(10)), 400, null);
                            }

                            // Pre-checks every incubator that has no camp or has not applied yet,
                            // ready for a batch application.
                            for (Startup incubator : incubators) {
                                if (incubator.camp == null || !incubator.camp.applied) {
                                    checkedIncubators.add(incubator);
                                }
                            }
                            showCheckedInfo();
                        }
                        // After rebuilding, the pager is refreshed and shown at its first page,
                        // and that entry's marker is focused (blue).
                        mAdapter.notifyDataSetChanged();
                        if (incubators.size() > 0) {
                            viewPager.setCurrentItem(0);
                            Marker firstMarker = mapMarkers.get(incubators.get(0));
                            mFocusedMarker = firstMarker;
                            setMarkerFocused(firstMarker, true);
                        }
                        return false;
                    }
                });
    }

    public void loadIncubatorsInArea() {
        // Nearby results are not applied for in batch, so pages created from now on hide the check
        // button.
        isApplyInBatch = false;
        // Every search asks for the first page of results.
        reqGetIncubators.page = 1;
        // Searches around the point at the centre of the current view.
        reqGetIncubators.geo = latlngToString(aMap.getCameraPosition().target);
        // 半个屏幕宽度的距离
        reqGetIncubators.distance = (int) (aMap.getScalePerPixel() * (ViewUtils.getScreenWidth() / 2));

        NetworkManager.startQuery(reqGetIncubators, new ProgressBarResponseHandler(
                IncubatorMapActivity.this, "搜索中...", null, 0L) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                incubators.clear();
                mapMarkers.clear();
                aMap.clear();

                JsonObject res = response.getAsJsonObject();
                int account = res.get("count").getAsInt();
                if (account == 0) {
                    ToastUtil.showToast(IncubatorMapActivity.this, "在该区域未找到孵化器");
                }

                // Parsed and split per located address as in loadIncubatorsMyMatched, but without
                // fitting the camera or pre-selecting entries.
                List<Startup> data = GSONUtil.getGsonInstence().fromJson(res.get("data"),
                        new TypeToken<List<Startup>>() {
                        }.getType());
                if (data != null && data.size() > 0) {

                    for (Startup i : data) {
                        if (i.addrs != null && i.addrs.size() > 0) {
                            if (i.addrs.size() == 1) {
                                Startup.Address addr = i.addrs.get(0);
                                if (addr.geo != null && addr.geo.length() > 0) {
                                    incubators.add(i);
                                    mapMarkers.put(i, addMarker(i));
                                }
                            } else {
                                for (Startup.Address addr : i.addrs) {
                                    if (addr.geo != null && addr.geo.length() != 0) {
                                        Startup s = GSONUtil
                                                .getGsonInstence()
                                                .fromJson(
                                                        GSONUtil.getGsonInstence().toJsonTree(i),
                                                        Startup.class);
                                        s.addrs = new ArrayList<Startup.Address>();
                                        s.addrs.add(addr);
                                        incubators.add(s);
                                        mapMarkers.put(s, addMarker(s));
                                    }
                                }
                            }

                        }
                    }
                }
                // Refreshes the pager, then shows the first page and focuses its marker when
                // anything was found.
                mAdapter.notifyDataSetChanged();
                if (incubators.size() > 0) {
                    viewPager.setCurrentItem(0);
                    Marker firstMarker = mapMarkers.get(incubators.get(0));
                    mFocusedMarker = firstMarker;
                    setMarkerFocused(firstMarker, true);
                }

                return false;
            }
        });
    }

    /**
     * Formats as "latitude,longitude", the same form addMarker parses. Example: 1.5 and 2.25 give
     * "1.5,2.25".
     */
    private String latlngToString(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    /**
     * Same "latitude,longitude" format, taken from a Location.
     */
    private String locationToString(Location location) {
        return location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * Reads geo from the first address as "latitude,longitude"; a non-numeric part makes
     * parseDouble throw, and a value without a comma fails at arLatLng[1].
     */
    private Marker addMarker(Startup startup) {
        Startup.Address addr = startup.addrs.get(0);
        MarkerOptions markerOption = new MarkerOptions();
        String[] arLatLng = addr.geo.split(",");
        LatLng latLng = new LatLng(Double.parseDouble(arLatLng[0]), Double.parseDouble(arLatLng[1]));
        markerOption.position(latLng);
        markerOption.draggable(false);
        Marker marker = aMap.addMarker(markerOption);
        // Attaches the startup so the click and focus code can map the marker back to its list
        // entry.
        marker.setObject(startup);

        // Every new marker starts red; entries from the eleventh onward get the small icon.
        int position = incubators.indexOf(startup);
        if (position >= 0 && position < 10) {
            marker.setIcon(BitmapDescriptorFactory.fromAsset("image/mapmarker/icon_mark"
                    + (position + 1) + "_red_3.png"));
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromAsset("image/mapmarker/icon_mark_sm_red_3.png"));
        }
        return marker;
    }

}
