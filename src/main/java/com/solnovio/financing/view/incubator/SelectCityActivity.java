/*
 * Lets the user choose the city used to match incubators in one of three ways: tapping a city in
 * the CitySingleCheckView list, tapping the city found by AMap network location, or typing a city
 * that the server confirms has matches. Each way writes the same three config values
 * (isMatchIncubator and reMatch set to true, matchCity set to the chosen name) and then finishes
 * the activity. The caller therefore reads the choice through UserConfigUtil, not through an
 * activity result. Location updates start in onCreate and are stopped in onDestroy.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.me.CitySingleCheckView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends BaseActivity implements AMapLocationListener{
	private TitleDefault title;
	private Context mContext;
    
	private FrameLayout panelCitys;
	private CitySingleCheckView  checkView;
	private LocationManagerProxy mLocationManagerProxy;
	
	private View lbEmpty;
	private TextView lbLocation;
	private TextView lbLocating;
	private EditText editCity;
	private View btnSubmit;
	
	/**
	 * City passed in under the "curCity" intent extra and handed to CitySingleCheckView; it is
	 * null if the extra is absent.
	 */
	private String curCity;
	
	 private View.OnClickListener onLocationClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Ignores taps while the label holds the placeholder text "暂无"; otherwise it
	        	// stores the city text exactly as onLocationChanged trimmed it.
	        	if(lbLocation.getText().toString()!=null && !lbLocation.getText().toString().equals("暂无")){
	        		UserConfigUtil.setConfig("isMatchIncubator", true, true);
                    UserConfigUtil.setConfig("reMatch", true, true);
                    UserConfigUtil.setConfig("matchCity", lbLocation.getText().toString(), true);
                    finish();
	        	}
	        }
	    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_activity);
	
		mContext = this;
		
		title = (TitleDefault) findViewById(R.id.title);
		title.setTitle("获取推荐孵化器");
		panelCitys = (FrameLayout)findViewById(R.id.panelCitys);
		lbEmpty =findViewById(R.id.lbEmpty);
		lbLocation =(TextView)findViewById(R.id.lbLocation);
		lbLocating=(TextView)findViewById(R.id.lbLocating);
		editCity=(EditText)findViewById(R.id.editCity);
		btnSubmit=(TextView) findViewById(R.id.btnSubmit);
		curCity =getIntent().getStringExtra("curCity");
		ViewUtils.onTouchStyleHelper(btnSubmit);
		btnSubmit.setOnClickListener(onClickListener);
        
		// initCity needs both panelCitys and curCity, so it must run after they are assigned
		// above.
		initCity();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Starts asynchronous location updates; results arrive in onLocationChanged(AMapLocation),
		// and the label becomes tappable on the next line.
		getLocatation();
		lbLocation.setOnClickListener(onLocationClickListener);
	}
    private void initCity(){
    	// The clicked view is cast to Button and its text becomes matchCity directly, with no
    	// server check, unlike the typed path.
    	checkView = new CitySingleCheckView(mContext,curCity , new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Button b = (Button)v;
	             String buttonText = b.getText().toString();
	             
	             UserConfigUtil.setConfig("isMatchIncubator", true, true);
	             UserConfigUtil.setConfig("reMatch", true, true);
	             UserConfigUtil.setConfig("matchCity", buttonText, true);
	             finish();
			}
		});
    	panelCitys.addView(checkView);
    }
    
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Empty input shows a toast asking for the project's city instead of sending a query.
        	if(editCity.getText().toString()!=null && !editCity.getText().toString().equals("")){
        		loadIncucators();
        	}else{
        		ToastUtil.showToast(mContext, "请输入项目所在的城市");
        	}
            
        }
    };
    /**
     * Queries /camps/matched with the typed city as the residence parameter. The city is saved
     * only if the reply lists at least one startup; otherwise, or on failure, lbEmpty is shown and
     * the activity stays open.
     */
    private void loadIncucators(){
    	Map<String, Object> params = new HashMap<String, Object>();
		params.put("residence", editCity.getText().toString());
		UiSafeHttpJsonResponseHandler handler =new UiSafeHttpJsonResponseHandler(mContext) {
			@Override
			public boolean onSuccess(byte[] resBody) {
				boolean res = super.onSuccess(resBody);
				return res;
			}
			@Override
			public boolean onSuccessJson(JsonElement response) {
				// Expects a JSON object with count and data fields; data is parsed by Gson into a
				// Startup list.
				JsonObject res = response.getAsJsonObject();
				res.get("count").getAsInt();
				 List<Startup> data = GSONUtil.getGsonInstence().fromJson(res.get("data"),
				                new TypeToken<List<Startup>>() {
				                }.getType());
				 // A null or empty data list counts as no match, and the city stored on a match is
				 // whatever the edit box holds when the reply arrives.
				 if(data!=null && data.size()>0){
					 lbEmpty.setVisibility(View.INVISIBLE);
					 UserConfigUtil.setConfig("isMatchIncubator", true, true);
		             UserConfigUtil.setConfig("reMatch", true, true);
		             UserConfigUtil.setConfig("matchCity",editCity.getText().toString(), true);
		             finish();
				 }else{
					 lbEmpty.setVisibility(View.VISIBLE);
				 }
				
				return false;
			}
			@Override
			public boolean onFailure(int statusCode, String errorInfo) {
				// Base failure handling runs first, then the empty hint is shown, so a failed
				// request looks the same to the user as no match.
				boolean res = super.onFailure(statusCode, errorInfo);
				lbEmpty.setVisibility(View.VISIBLE);
				return res;
			}
			
		};
		
		NetworkManager.startQuery(new GetRequest("/camps/matched",params), 
				handler);
    }
    
    private void getLocatation(){
    	mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Uses AMap's network-based "lbs" provider with a 60*1000 ms minimum interval and a 15 m
		// minimum distance, with this activity as the listener; GPS is then switched off.
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);
		
		mLocationManagerProxy.setGpsEnable(false);
    }
    @Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null result or a non-zero AMap error code takes the else branch, which hides the city
		// label and shows the locating label.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {

			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			String city = "";
			city = amapLocation.getCity();
			// Shows only names ending in '市'. The part before the first space loses its last
			// character, so "AB市" is shown as "AB". A non-empty name without that ending leaves
			// both labels unchanged.
			if(city != null && city.length()!=0 && city.toCharArray()[city.length()-1]=='市'){
				lbLocation.setVisibility(View.VISIBLE);
				lbLocation.setText(city.split(" ")[0].substring(0,city.split(" ")[0].length()-1));
				
				lbLocating.setVisibility(View.INVISIBLE);
			}else{
				if((city==null) || city.length()==0  ||  city.equals("")){
					lbLocation.setVisibility(View.GONE);
					lbLocating.setVisibility(View.VISIBLE);
					
				}
				
			}
			
		} else {
			lbLocation.setVisibility(View.GONE);
			lbLocating.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Plain Android LocationListener callbacks that do nothing; all updates are handled by the
	 * AMapLocation overload above.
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
	 * 销毁定位
	 */
	private void stopLocation() {
		// Unregisters this listener before destroying the proxy; the field is cleared either way,
		// so a second call does nothing.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
	}
 
}
