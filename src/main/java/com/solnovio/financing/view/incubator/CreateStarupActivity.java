/*
 * Presents a form for a startup's name, city, introduction, job title, industry category and
 * funding stage, prefills it from a server draft, and submits it. init wires the views and starts
 * three loads. loadCates fills items from cache, a bundled asset or the network, and loadFundstate
 * fills fundStateItems from an enum list. loadMyStartupInfo fetches the draft and hands it to
 * initDetailViews, which turns the draft's category and stage codes into titles by searching those
 * two lists. The two picker dialogs write the chosen code into strCate or strState, and
 * onclickSubmit checks these with the text fields before sending a ReqPutMyStartupInfo.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.MyStartupInfo;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.solnovio.financing.net.request.ReqPutMyStartupInfo;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.AssetUtils;
import com.solnovio.financing.utils.EnumBean;
import com.solnovio.financing.utils.EnumsUtils;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogTextList;
import com.solnovio.financing.view.dialog.DialogTextList.DialogListItem;
import com.solnovio.financing.view.dialog.DialogTextList.DialogListItemView;
import com.solnovio.financing.view.dialog.DialogTextList.ItemOnClickListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CreateStarupActivity extends BaseActivity {
	private TitleDefault title;
	private EditText editName;
	private EditText editCity;
	private EditText editIntro;
	private EditText editJob;
	private TextView txtFundState;
	private View panelCates,panelFundState,panelCity,panelJob,panelStartup,panelJoin;
	private TextView txtCates;
	private CheckBox join;
	private Button btnStart;
	private Context mContext;
	private TextView lbTip;
	/**
	 * Read from the launching intent and defaulting to 0; only the values 1 and 2 replace the tip
	 * text, so any other value keeps the layout's own text.
	 */
	private int fromWhichViewFlag;
	MyStartupInfo myStartupInfo;
	private String strName;
	private String strCity;
	private String strIntro;
	/**
	 * Selected category id as a string, such as "12". It is set from the draft or from the
	 * category dialog, and parsed back to a long on submit.
	 */
	private String strCate;
	private String strCateName;
	/**
	 * Selected funding stage key, set from the draft or from the fund stage dialog, and sent
	 * unchanged as fundStage.
	 */
	private String strState;
	private String strStateName;
	private String strTitle;
	/**
	 * Mirrors the join checkbox and starts true, so enroll is sent as 1 unless the user unchecks
	 * the box.
	 */
	private boolean flag=true;
	/**
	 * Category dialog entries; each entry's flag holds the category id as a string and its title
	 * holds the display name.
	 */
	private List<DialogListItem> items =new ArrayList<DialogListItem>();
	private List<DialogListItem> fundStateItems =new ArrayList<DialogListItem>();
	private DialogTextList dialogTextList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_startup_activity);
		mContext = CreateStarupActivity.this;
		fromWhichViewFlag = getIntent().getIntExtra("fromWhichViewFlag", 0);
		init();
	}
	
	private void init() {
		title =(TitleDefault) findViewById(R.id.title);
		title.setTitle("\u586b\u5199\u9879\u76ee\u4fe1\u606f");
		// The title bar's right button and btnStart share onclickSubmit, so both run the same
		// validation and request.
		title.setRightButton("\u5f00\u59cb\u5339\u914d", onclickSubmit);
		
		editName = (EditText) findViewById(R.id.editName);
		editCity = (EditText) findViewById(R.id.editCity);
		editIntro = (EditText) findViewById(R.id.editIntro);
		editJob = (EditText) findViewById(R.id.editJob);
		txtCates =(TextView) findViewById(R.id.txt_domain);
		txtFundState =(TextView) findViewById(R.id.txt_fundState);
		panelCates =findViewById(R.id.panelDomain);
		panelFundState =findViewById(R.id.panelFundState);
		join = (CheckBox) findViewById(R.id.checked);
		panelJoin = findViewById(R.id.panelJoin);
		lbTip = (TextView) findViewById(R.id.lbTip);
		// Tapping either the text or its surrounding panel opens the same picker, for both
		// categories and funding stages.
		txtCates.setOnClickListener(onclickCates);
		txtFundState.setOnClickListener(onclickFundState);
		panelCates.setOnClickListener(onclickCates);
		panelFundState.setOnClickListener(onclickFundState);
		btnStart = (Button) findViewById(R.id.btnSubmit);
		btnStart.setOnClickListener(onclickSubmit);
		ViewUtils.onTouchStyleHelper(btnStart);

		join.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					flag=true;
				}else{
					flag=false;
				}
			}
		});
		
		if(fromWhichViewFlag == 1){
			lbTip.setText("\u6211\u4eec\u4f1a\u6839\u636e\u4f60\u7684\u9879\u76ee\u4fe1\u606f\u4e3a\u4f60\u7cbe\u51c6\u5339\u914d\u6295\u8d44\u4eba");
		}
		if(fromWhichViewFlag == 2){
			lbTip.setText("\u6211\u4eec\u4f1a\u6839\u636e\u4f60\u7684\u9879\u76ee\u4fe1\u606f\u4e3a\u4f60\u7cbe\u51c6\u5339\u914d\u6295\u8d44\u673a\u6784");
		}
		
		// loadFundstate fills its list synchronously. loadCates may fill items right away in
		// onStart from a cache or the asset. initDetailViews only finds a title in a list that is
		// already filled when the draft response arrives.
		loadCates();
		loadFundstate();
		loadMyStartupInfo();
	}
	public void loadMyStartupInfo(){
		BaseRequest request = new GetRequest("/camps/applications/draft",null);
		NetworkManager.startQuery(request, new CacheJsonResponseHandler(this, request.getUrl()) {
			@Override
			public boolean onSuccessJson(JsonElement response, boolean fromCache) {
				JsonObject res=response.getAsJsonObject();
				// When the draft is not usable the form is left empty. Otherwise the draft is
				// parsed again as a whole into MyStartupInfo.
				if(res==null||res.equals("")){
					
				}else{
					myStartupInfo = GSONUtil.getGsonInstence().fromJson(response, MyStartupInfo.class);
					if(myStartupInfo.cate==null||myStartupInfo.cate.equals("")){
						strCate = "";
					}else{
						// The numeric category is kept as its decimal string, so cate 12 becomes
						// "12", in the same form as the flags built in loadCates.
						strCate=String.valueOf(myStartupInfo.cate);
					}
					// Taking the stage straight from the draft lets a prefilled form pass submit
					// validation without reopening the stage dialog.
					strState = myStartupInfo.fundStage;
					initDetailViews();
				}
				return false;
			}
		});
	}
	private void initDetailViews() {
		if(myStartupInfo.cate!=null){
			for (int i = 0; i < items.size(); i++) {
				// Matches by string: a draft cate of 12 selects the entry whose flag is "12", and
				// the loop stops at the first match. If there is no match, strCateName keeps its
				// previous value.
				if(items.get(i).flag.equals(String.valueOf(myStartupInfo.cate))){
					strCateName=items.get(i).title;
					break;
				}
			}
		}
		
		if(myStartupInfo.fundStage!=null){
			for (int i = 0; i < fundStateItems.size(); i++) {
				if(fundStateItems.get(i).flag.equals(String.valueOf(myStartupInfo.fundStage))){
					strStateName=fundStateItems.get(i).title;
					break;
				}
			}
		}
		// A draft that already has a name locks the name field; a null or empty name leaves it
		// editable.
		if(myStartupInfo.name==null||myStartupInfo.name.equals("")){
			editName.setEnabled(true);
		}else{
			editName.setEnabled(false);
		}
		txtCates.setText(strCateName);
		editName.setText(myStartupInfo.name);
		editCity.setText(myStartupInfo.residence);
		editIntro.setText(myStartupInfo.desc);
		editJob.setText(myStartupInfo.title);
		txtFundState.setText(strStateName);
	}

	private void setDialogTextList(){
		// When a category is already shown, the dialog is built with the current strCate;
		// otherwise it is built without a preselection.
		if(txtCates.getText().toString() == null || txtCates.getText().toString().equals("")){
			dialogTextList = new DialogTextList(mContext);
		}else{
			dialogTextList = new DialogTextList(mContext, strCate);
		}
		dialogTextList.showDialog(CreateStarupActivity.this,"\u9009\u62e9\u6240\u5c5e\u884c\u4e1a", items,null,"\u53d6\u6d88",null,true);
		dialogTextList.show();
		dialogTextList.setItems(items);
		dialogTextList.setItemOnClickListener(new ItemOnClickListener() {
			@Override
			public boolean onClick(int flag, DialogListItemView itemView) {
				// Here flag is the clicked position, used as an index into items, and it hides the
				// field of the same name. The title is shown and the id is stored for submit.
				txtCates.setText(items.get(flag).title);
				strCate=items.get(flag).flag;
				return false;
			}
		});
	}
	OnClickListener onclickCates=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden only when the window's soft input mode is
			// SOFT_INPUT_STATE_UNSPECIFIED. All three listeners use panelCates' window token.
			if(getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelCates.getWindowToken(), 0);
			}
			setDialogTextList();
		}
	};
	OnClickListener onclickFundState=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelCates.getWindowToken(), 0);
			}
			// Same pattern as the category picker, using fundStateItems and strState, but setItems
			// is not called after show.
			if(txtFundState.getText().toString() == null || txtFundState.getText().toString().equals("")){
				dialogTextList = new DialogTextList(mContext);
			}else{
				dialogTextList = new DialogTextList(mContext, strState);
			}
			dialogTextList.showDialog(CreateStarupActivity.this,"\u9009\u62e9\u878d\u8d44\u9636\u6bb5", fundStateItems,null,"\u53d6\u6d88",null,true);
			dialogTextList.show();
			dialogTextList.setItemOnClickListener(new ItemOnClickListener() {
				@Override
				public boolean onClick(int flag, DialogListItemView itemView) {
					// flag is the clicked position in fundStateItems; the title is displayed and
					// the stage key is kept for submit.
					txtFundState.setText(fundStateItems.get(flag).title);
					strState=fundStateItems.get(flag).flag;
					return false;
				}
			});
		}
	};

	OnClickListener onclickSubmit=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelCates.getWindowToken(), 0);
			}
			strName = editName.getText().toString();
			 strCity = editCity.getText().toString();;
			strIntro = editIntro.getText().toString();;
			strTitle = editJob.getText().toString();;
			
			// Checks run in this order and the first empty value shows its toast and stops. For
			// example, a filled name with an empty city shows only the city message and sends
			// nothing.
			if(strName==null || strName.equals("")){
				ToastUtil.showToast(mContext, "\u8bf7\u586b\u5199\u9879\u76ee\u540d\u79f0\uff01");
			}else if(strCity == null || strCity.equals("")){
				ToastUtil.showToast(mContext, "\u8bf7\u586b\u5199\u9879\u76ee\u6240\u5728\u57ce\u5e02\uff01");
			}else if(strTitle == null || strTitle.equals("")){
				ToastUtil.showToast(mContext, "\u8bf7\u586b\u5199\u60a8\u6240\u62c5\u4efb\u7684\u804c\u52a1\uff01");
			}else if(strIntro == null || strIntro.equals("")){
				ToastUtil.showToast(mContext, "\u8bf7\u586b\u5199\u9879\u76ee\u4ecb\u7ecd\uff01");
			}else if(strState == null || strState.equals("")){
				ToastUtil.showToast(mContext, "\u8bf7\u9009\u62e9\u9879\u76ee\u878d\u8d44\u9636\u6bb5\uff01");
			}else if(strCate == null || strCate.equals("")){
				ToastUtil.showToast(mContext, "\u8bf7\u9009\u62e9\u9879\u76ee\u6240\u5c5e\u884c\u4e1a\uff01");
			}else{
				final ReqPutMyStartupInfo req = new ReqPutMyStartupInfo();
				final MyStartupInfo info = new MyStartupInfo();
				// The category string is parsed back into the long cate field, so "12" becomes
				// 12L.
				if(strCate != null && !strCate.equals("")){
					info.cate = Long.parseLong(strCate);
				}
				info.name = strName;
				info.desc = strIntro;
				info.residence = strCity;
				info.fundStage = strState;
				info.title = strTitle;
				// The checkbox state is sent as an integer: checked gives 1, unchecked gives 0.
				if(flag){
					info.enroll = 1;
				}else{
					info.enroll = 0;
				}
				req.myStartupInfo = info;
				NetworkManager.startQuery(req, new ProgressBarResponseHandler(CreateStarupActivity.this, "\u63d0\u4ea4\u4e2d...", "\u63d0\u4ea4\u6210\u529f", null, true) {
					@Override
					public boolean onSuccessJson(JsonElement response) {
						// On success the submitted info is stored as the user's created startup,
						// the startup list is reloaded from the server, the activity closes and
						// the isMatchInvestor config is set to true.
						AccountService.getInstance().setMyCreatedStartup(context,info);
						AccountService.getInstance().loadMyOpStartupsFromServer(getApplicationContext(), null);
						
						finish();
						UserConfigUtil.setConfig("isMatchInvestor",true,true);
						return false;
					}
				});
			}
		}
	};

	private void loadCates(){
		BaseRequest request = new GetStaticResourceRequest("/static/conf_markets.json", null);
		NetworkManager.startQuery(request, new CacheJsonResponseHandler(this, "/static/conf_markets.json") {
			@Override
			public boolean onStart() {
				boolean ret = super.onStart();
				// With no cached value, the bundled asset of the same path is parsed at once and
				// passed as if it came from cache, so the picker has entries before the network
				// reply arrives.
				if (!hasCacheValue()) {
					onSuccessJson(AssetUtils.readAsJsonElement(context, "/static/conf_markets.json"), true);
				}
				return ret;
			}

			@Override
			public boolean onSuccessJson(JsonElement response, boolean fromCache) {
				// A null or JSON-null response leaves the current items in place.
				if (response == null || response.isJsonNull()) {
					return false;
				}
				List<Tag> categories = GSONUtil.getGsonInstence().fromJson(response, new TypeToken<List<Tag>>() {
				}.getType());
				// The list is cleared before it is rebuilt, so the asset, cache and network
				// callbacks replace entries instead of adding duplicates.
				items.clear();
				if (categories != null && categories.size() > 0) {
					for (int i = 0; i < categories.size(); i++) {
						// Each entry keeps the tag name as its title and the id, turned into a
						// string, as its flag, the value that initDetailViews and submit compare
						// against.
						items.add(new DialogListItem(null, categories.get(i).name, categories.get(i).id + ""));
					}
				}
				return false;
			}
		});
	}
	
	private void loadFundstate(){
		// The list is rebuilt from the enum list on each call, and the entry whose key is "None"
		// is left out of the picker.
		fundStateItems.clear();
		ArrayList<EnumBean> fundStages = EnumsUtils.getFundStageList();
		for(EnumBean fundStage : fundStages){
			if(!fundStage.key.equals("None"))
			fundStateItems.add(new DialogListItem(null, fundStage.value, fundStage.key));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
