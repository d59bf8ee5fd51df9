/*
 * Lets the user edit a startup's basic info (name, city, intro, industry category, fund stage,
 * project stage and market fields) and saves it with a ReqPutMyStartup request. init fills the
 * three pick lists and reads the current startup from AccountService, then initDetailViews maps
 * its values onto list positions, display names and the FieldMultiCheckView. Text watchers and
 * dialog picks share sign and changedFields to track unsaved edits, which the back paths check
 * before leaving. Both save paths validate the same fields, patch mStartup's tags in place, send
 * the request and on success store mStartup back into AccountService before finishing.
 */
package com.solnovio.financing.controller.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.HttpCacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.solnovio.financing.net.request.ReqPutMyStartup;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.AssetUtils;
import com.solnovio.financing.utils.EnumBean;
import com.solnovio.financing.utils.EnumsUtils;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.view.dialog.DialogTextList;
import com.solnovio.financing.view.me.FieldMultiCheckView;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MyStarupBasicInfoEditActivity extends BaseActivity {

	private TitleDefault title;
	private EditText editName;
	private EditText editCity;
	private EditText editIntro;
	private DialogTextList dialogTextList;
	private FrameLayout panelFields;
	private TextView txtCates;
	private TextView txtFundState;
	private TextView txtState;
	private View panelDomain;
	private View panelFundState;
	private View panelState;
	private View panelStartup;
	private View panelCity;
	/**
	 * Industry choices built by loadCates: each item's title is a tag name and its flag is that
	 * tag's id as a string, which save later parses with Long.parseLong.
	 */
	private List<DialogTextList.DialogListItem> items = new ArrayList<DialogTextList.DialogListItem>();
	/**
	 * Fund-stage choices from loadFundstate; fundPos indexes this list, and save reads the flag at
	 * that index.
	 */
	private List<DialogTextList.DialogListItem> fundStateItems = new ArrayList<DialogTextList.DialogListItem>();
	/**
	 * Project-stage choices from loadStartupState, in the same order as startupStages, so stagePos
	 * indexes both.
	 */
	private List<DialogTextList.DialogListItem> stateItems = new ArrayList<DialogTextList.DialogListItem>();

	/**
	 * Both text watchers set this flag from changedFields, so it stays 1 while any field differs
	 * or a pick was made. Picking an item in any dialog sets it to 1.
	 */
	private int sign = 0; // 0:基本信息没有编辑过。1:基本信息已经编辑过
	/**
	 * Shared count of differing text fields plus one per dialog pick; watchers move it up and
	 * down, picks only add.
	 */
	private int changedFields = 0;
	private String strName;
	private String strCity;
	private String strIntro;
	/**
	 * strState holds the chosen fund-stage key (the item flag) and strStateName its display title;
	 * strStartupState and strStartupStateName hold the same pair for the project stage.
	 */
	private String strState;
	private String strStartupState;
	private String strCate;
	private String strStateName;
	private String strStartupStateName;
	private String strCateName;
	private Context mContext;
	FieldMultiCheckView checkView;
	Startup mStartup;
	
	/**
	 * Fixed order matters: save maps stagePos straight to startupStages[stagePos], so reordering
	 * here changes which stage is saved.
	 */
	Const.StartupStage[] startupStages = new Const.StartupStage[]{Const.StartupStage.Prototype,Const.StartupStage.Demo,Const.StartupStage.Beta,Const.StartupStage.Launched};
	ArrayList<EnumBean> fundStages = EnumsUtils.getFundStageList();
	private int stagePos;	// 项目阶段
	private int fundPos;	// 融资阶段
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_startup_edit_basicinfo);
		mContext = this;
		init();

	}

	/**
	 * Order matters: the three lists are filled before initDetailViews looks up positions in them,
	 * and fieldsList must hold the Market tag ids before the check view is built from it.
	 */
	private void init() {
		title = (TitleDefault) findViewById(R.id.title);
		title.setTitle("编辑基本信息");
		title.setRightButton("保存",onclickSubmit);
		title.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sign == 0 && checkView.flag == 0) {
					finish();

				} else {
					new DialogConfirm(mContext).show(null, "你编辑的项目基本信息还没保存，是否要保存？", "保存",
							onClickListener, "不保存", new DialogConfirm.OnClickListener() {

								@Override
								public boolean onClick(AlertDialog dialog) {
									finish();
									return false;
								}
							}, true);
				}
			}

		});

		editName = (EditText) findViewById(R.id.editName);
		editCity = (EditText) findViewById(R.id.editCity);
		editIntro = (EditText) findViewById(R.id.editIntro);
		txtCates = (TextView) findViewById(R.id.txtDomain);
		txtFundState = (TextView) findViewById(R.id.txtFundState);
		txtState = (TextView) findViewById(R.id.txtState);
		panelDomain = findViewById(R.id.panelDomain);
		panelFundState = findViewById(R.id.panelFundState);
		txtCates.setOnClickListener(onclickCates);
		panelState = findViewById(R.id.panelState);
		txtState = (TextView) findViewById(R.id.txtState);
		txtFundState.setOnClickListener(onclickFundState);
		panelDomain.setOnClickListener(onclickCates);
		panelFundState.setOnClickListener(onclickFundState);
		panelState.setOnClickListener(onclickState);
		panelFields = (FrameLayout) findViewById(R.id.panelFields);
		loadCates();
		loadFundstate();
		loadStartupState();
		mStartup = AccountService.getInstance().getMyOpStartup();
		// Collects ids of the startup's Market tags as the initial selection for the market check
		// view.
		for(int i = 0;i<mStartup.tags.size();i++){
			if(mStartup.tags.get(i).type.name().toString().equals("Market")){
				fieldsList.add(mStartup.tags.get(i).id);
			}
		}
		initDetailViews();
		editIntro.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting touches on the intro box so it can scroll its
				// own text; returning false still lets the EditText handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		

	}

	/**
	 * Loads mStartup into the widgets: it finds the Category tag id and the positions of the
	 * current fund stage and project stage in the pick lists, then fills the text and attaches
	 * watchers.
	 */
	private void initDetailViews() {
    	if(AccountService.getInstance().getMyOpStartup().tags != null){
    		for (int i = 0; i < mStartup.tags.size(); i++) {
    			if (mStartup.tags.get(i).type.name().toString().equals("Category")) {
    				strCate = String.valueOf(mStartup.tags.get(i).id);
    				break;
    			}
    		}
    		
    		 // The check view is created only here, when the startup has a tags list; the back and
    		 // save paths read checkView afterwards.
    		 checkView = new FieldMultiCheckView(this, strCate,fieldsList);
    		panelFields.addView(checkView);
			// Looks up the category name in items as they stand at this moment; if loadCates has
			// not filled them yet, strCateName stays null and the category text is blank.
			for (int i = 0; i < items.size(); i++) {
				if(items.get(i).flag.equals(String.valueOf(strCate))){
					strCateName= items.get(i).title;
					catePos = i;
					break;
				}
				
			}
    	}
    	
		if (mStartup.fundStage != null) {
			for (int i = 0; i < fundStateItems.size(); i++) {
				if (fundStateItems.get(i).flag.equals(String.valueOf(mStartup.fundStage))) {
					strStateName = fundStateItems.get(i).title;
					strState = fundStateItems.get(i).flag;
					fundPos = i;
					break;

				}
			}
		}
		if (mStartup.stage != null) {
			for (int i = 0; i < stateItems.size(); i++) {
				if (stateItems.get(i).flag.equals(String.valueOf(mStartup.stage))) {
					strStartupStateName = stateItems.get(i).title;
					strStartupState = stateItems.get(i).flag;
					stagePos = i;
					break;
				}
			}
		}
		// Once the startup has a non-empty name the name field is locked, so only a startup
		// without a name can have one typed in.
		if(mStartup.name != null && !mStartup.name.equals("")){
			editName.setEnabled(false);
		}else{
			editName.setEnabled(true);

		}
		txtCates.setText(strCateName == null ? "":strCateName);
		editName.setText(mStartup.name == null ? "":mStartup.name);
		editCity.setText(mStartup.residence != null && mStartup.residence.name != null? mStartup.residence.name : "");
		editIntro.setText(mStartup.concept == null ? "":mStartup.concept);
		txtFundState.setText(strStateName == null ? "":strStateName);
		txtState.setText(strStartupStateName == null ? "":strStartupStateName);
		// The originals are read after setText and the watchers are added after it, so loading the
		// stored values does not count as an edit.
		strCity = editCity.getText().toString();
		strIntro = editIntro.getText().toString();
		MWatcher mWatcher1 = new MWatcher(editIntro, strIntro);
		MWatcher mWatcher2 = new MWatcher(editCity, strCity);
		editIntro.addTextChangedListener(mWatcher1);
		editCity.addTextChangedListener(mWatcher2);
    }

    
    

	View.OnClickListener onclickCates = new View.OnClickListener() {

		public void onClick(View v) {
			// The keyboard is hidden only when the window's soft input mode is unspecified, before
			// the picker dialog opens.
			if (MyStarupBasicInfoEditActivity.this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelDomain.getWindowToken(), 0);
			}
			setDialogTextList();
		}
	};
	private int catePos;

	View.OnClickListener onclickFundState = new View.OnClickListener() {

		public void onClick(View v) {
			if (MyStarupBasicInfoEditActivity.this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelDomain.getWindowToken(), 0);
			}

			// When a fund stage is already shown, the dialog is built with its current key;
			// otherwise it is built without one.
			if (txtFundState.getText().toString() != null
					&& !txtFundState.getText().toString().equals("")) {
				dialogTextList = new DialogTextList(mContext, strState);
			}else{
				dialogTextList = new DialogTextList(mContext);
			}
			dialogTextList.showDialog(mContext, "选择融资阶段", fundStateItems, null, "取消",
					null, true);
			dialogTextList.setCancelable(true);
			dialogTextList.show();
			dialogTextList.setItemOnClickListener(new DialogTextList.ItemOnClickListener() {
				@Override
				public boolean onClick(int position,
						DialogTextList.DialogListItemView itemView) {
					// Picking updates the shown title, the key sent on save and fundPos, and
					// counts as one change that the watchers never undo.
					txtFundState.setText(fundStateItems.get(position).title);
					strState = fundStateItems.get(position).flag;
					fundPos = position;
					changedFields++;
					sign = 1;
					return false;
				}
			});
		}
	};
	View.OnClickListener onclickState = new View.OnClickListener() {

		public void onClick(View v) {
			if (MyStarupBasicInfoEditActivity.this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelState.getWindowToken(), 0);
			}
			if (txtState.getText().toString() != null
					&& !txtState.getText().toString().equals("")) {
				dialogTextList = new DialogTextList(mContext, strStartupState);
			}else{
				dialogTextList = new DialogTextList(mContext);
			}
			dialogTextList.showDialog(mContext, "选择项目阶段", stateItems, null, "取消",
					null, true);
			dialogTextList.setCancelable(true);
			dialogTextList.show();
			dialogTextList.setItemOnClickListener(new DialogTextList.ItemOnClickListener() {
				@Override
				public boolean onClick(int position,
						DialogTextList.DialogListItemView itemView) {
					txtState.setText(stateItems.get(position).title);
					strStartupState = stateItems.get(position).flag;
					stagePos = position;
					changedFields++;
					sign = 1;
					return false;
				}
			});

		}
	};

	/**
	 * Title-bar save: validates, builds the request, patches mStartup, and after the server
	 * accepts it reloads the startup list before finishing.
	 */
	View.OnClickListener onclickSubmit = new View.OnClickListener() {

		public void onClick(View v) {
			if (MyStarupBasicInfoEditActivity.this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelDomain.getWindowToken(), 0);
			}
			// Name is read here only for the empty check; neither the request nor mStartup gets
			// it.
			strName = editName.getText().toString();
			strCity = editCity.getText().toString();
			strIntro = editIntro.getText().toString();
			// Checks stop at the first empty value, in this order: name, city, intro, fund stage,
			// category. Project stage is not checked.
			if (strName == null || strName.equals("")) {
				ToastUtil.showToast(mContext, "请填写项目名称！");
			} else if (strCity == null || strCity.equals("")) {
				ToastUtil.showToast(mContext, "请填写项目所在城市！");
			} else if (strIntro == null || strIntro.equals("")) {
				ToastUtil.showToast(mContext, "请填写项目介绍！");
			} else if (strState == null || strState.equals("")) {
				ToastUtil.showToast(mContext, "请选择项目融资阶段！");
			} else if (strCate == null || strCate.equals("")) {
				ToastUtil.showToast(mContext, "请选择项目所属行业！");
			} else{
				
				List<Tag> tags = new ArrayList<Tag>();
				// market is a reused field list, so it is cleared before being rebuilt from the
				// check view's current selection.
				market.clear();
				for (int i = 0;i<checkView.selItems.size();i++) {
					market.add(checkView.selItems.get(i).id);
					Tag tag = new Tag(checkView.selItems.get(i).id, checkView.selItems.get(i).name);
					tag.type = Const.TagType.Market;
					tags.add(tag);
				}
				ReqPutMyStartup req = new ReqPutMyStartup();
				req.startupId = AccountService.getInstance().getMyOpStartup().id;
				mStartup.concept = strIntro;
				// stage comes from stagePos, which starts at 0, so with no pick and no stored
				// stage this sets startupStages[0]; the request's stage is strStartupState
				// instead.
				mStartup.stage=startupStages[stagePos];
				mStartup.fundStage = fundStateItems.get(fundPos).flag;
				if(mStartup.residence != null ){
					mStartup.residence.name = strCity;
				}
				req.residence = strCity;
				req.fundStage = strState;
				req.stage = strStartupState;
				req.concept = strIntro;
				req.market = market;
				// Validation above already ensures strCate is non-empty, so the first Category tag
				// gets the new name and id and categoryId is set.
				if (strCate != null & !strCate.equals("")) {
					for (int i = 0; i < mStartup.tags.size(); i++) {
						if (mStartup.tags.get(i).type.name().toString().equals("Category")) {
							 mStartup.tags.get(i).name = strCateName;
							 mStartup.tags.get(i).id = Long.parseLong(strCate);
							break;
						}
					}
					req.categoryId = Long.parseLong(strCate);
				}
				// Removes every Market tag in place: after a removal i steps back and size
				// shrinks, so the shifted next element is checked. For [Category, Market, Market],
				// removing index 1 leaves [Category, Market], index 1 is checked again and
				// removed, leaving [Category].
				int size = mStartup.tags.size();
				for (int i = 0; i < size; i++) {
					if (mStartup.tags.get(i).type.name().toString().equals(Const.TagType.Market.name())) {
						 mStartup.tags.remove(i);
						i--;
						size--;
					}
				}
				
				// The new Market tags from the check view replace the removed ones, so mStartup
				// mirrors the market ids sent in the request.
				if (tags != null && tags.size() > 0) {
					mStartup.tags.addAll(tags);
				}
				
				NetworkManager.startQuery(req,new ProgressBarResponseHandler(MyStarupBasicInfoEditActivity.this, "保存中...", null, null, true){

					@Override
					public boolean onSuccessJson(JsonElement response) {
						// mStartup is stored locally first; the reload below then fetches the
						// server's version with caching disabled.
						AccountService.getInstance().setMyOpStartup(mStartup);
						HttpCacheJsonResponseHandler handler = new HttpCacheJsonResponseHandler(null, null){
							@Override
							public boolean onSuccessJson(JsonElement response, boolean fromCache) {
								// Only a network answer finishes with RESULT_OK; a cached answer
								// is ignored here.
								if (!fromCache) {
									setResult(RESULT_OK,null);
									finish();
								}
								return false;
							}
							@Override
							public boolean onFailure(int statusCode, String errorInfo) {
								ToastUtil.showToast(MyStarupBasicInfoEditActivity.this, "保存失败");
								return super.onFailure(statusCode, errorInfo);
							}
						};
						handler.enableCache = false;
						AccountService.getInstance().loadMyOpStartupsFromServer(MyStarupBasicInfoEditActivity.this,handler);
						return false;
					}
					
				});
				
			}

		}

	};
	private List<Long> market = new ArrayList<Long>();
	private List<Long> fieldsList = new ArrayList<Long>();
	/**
	 * "Save" action of the unsaved-changes prompt: it dismisses the prompt and runs the same
	 * checks and patching as the title-bar save. If a check fails, the toast shows and the
	 * activity stays open. On success it finishes right away without reloading the startup list.
	 */
	DialogConfirm.OnClickListener onClickListener = new DialogConfirm.OnClickListener() {

		public boolean onClick(AlertDialog dialog) {
			dialog.dismiss();
			if (MyStarupBasicInfoEditActivity.this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelDomain.getWindowToken(), 0);
			}
			strName = editName.getText().toString();
			strCity = editCity.getText().toString();
			strIntro = editIntro.getText().toString();
			if (strName == null || strName.equals("")) {
				ToastUtil.showToast(mContext, "请填写项目名称！");
			} else if (strCity == null || strCity.equals("")) {
				ToastUtil.showToast(mContext, "请填写项目所在城市！");
			} else if (strIntro == null || strIntro.equals("")) {
				ToastUtil.showToast(mContext, "请填写项目介绍！");
			} else if (strState == null || strState.equals("")) {
				ToastUtil.showToast(mContext, "请选择项目融资阶段！");
			} else if (strCate == null || strCate.equals("")) {
				ToastUtil.showToast(mContext, "请选择项目所属行业！");
			} else{

				List<Tag> tags = new ArrayList<Tag>();
				market.clear();
				for (int i = 0;i<checkView.selItems.size();i++) {
					market.add(checkView.selItems.get(i).id);
					Tag tag = new Tag(checkView.selItems.get(i).id, checkView.selItems.get(i).name);
					tag.type = Const.TagType.Market;
					tags.add(tag);
				}
				ReqPutMyStartup req = new ReqPutMyStartup();
				req.startupId = AccountService.getInstance().getMyOpStartup().id;
				mStartup.concept = strIntro;
				mStartup.stage=startupStages[stagePos];
				mStartup.fundStage = fundStateItems.get(fundPos).flag;
				if(mStartup.residence != null ){
					mStartup.residence.name = strCity;
				}
				req.residence = strCity;
				req.fundStage = strState;
				req.stage = strStartupState;
				req.concept = strIntro;
				req.market = market;
				if (strCate != null & !strCate.equals("")) {
					for (int i = 0; i < mStartup.tags.size(); i++) {
						if (mStartup.tags.get(i).type.name().toString().equals("Category")) {
							mStartup.tags.get(i).name = strCateName;
							mStartup.tags.get(i).id = Long.parseLong(strCate);
							break;
						}
					}
					req.categoryId = Long.parseLong(strCate);
				}
				int size = mStartup.tags.size();
				for (int i = 0; i < size; i++) {
					if (mStartup.tags.get(i).type.name().toString().equals(Const.TagType.Market.name())) {
						mStartup.tags.remove(i);
						i--;
						size--;
					}
				}

				if (tags != null && tags.size() > 0) {
					mStartup.tags.addAll(tags);
				}

				// Unlike the title-bar save, success here stores mStartup and finishes without
				// fetching from the server.
				NetworkManager.startQuery(req,new ProgressBarResponseHandler(MyStarupBasicInfoEditActivity.this, "保存中...", null, null, true){

					@Override
					public boolean onSuccessJson(JsonElement response) {
						AccountService.getInstance().setMyOpStartup(mStartup);
						setResult(RESULT_OK,null);
						finish();
						return false;
					}

				});
			}
			return false;
		}

	};
	

	/**
	 * Compares the current text with the value captured at setup and keeps a shared count of
	 * differing fields (a pick counts as one), so sign is 0 only when nothing differs.
	 */
	public class MWatcher implements TextWatcher {
		private EditText editText;
		private String orginString;
		private boolean changed = false;

		public MWatcher(EditText editText, String orginString) {
			this.editText = editText;
			this.orginString = orginString;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// changed flips only when the text moves between equal and different, so typing more
			// letters into an already edited field does not count again. Example: edit the city,
			// count 0→1; restore it, 1→0 and sign becomes 0, unless a pick has left the count at 1
			// or more.
			boolean differs = editText == null || !orginString.equals(s.toString());
			if (differs != changed) {
				changed = differs;
				changedFields += differs ? 1 : -1;
			}
			sign = (changedFields > 0) ? 1 : 0;

		}

	}
	/**
	 * Opens the industry picker, built with the current category id when one is shown, and handles
	 * the pick.
	 */
	private void setDialogTextList() {
		if (txtCates.getText().toString() != null && !txtCates.getText().toString().equals("")) {
			dialogTextList = new DialogTextList(mContext, strCate);
		}else{
			dialogTextList = new DialogTextList(mContext);
		}
		dialogTextList.showDialog(mContext, "选择所属行业", items, null, "取消", null,
				true);
		dialogTextList.setCancelable(true);
		dialogTextList.show();
		dialogTextList.setItems(items);
		dialogTextList.setItemOnClickListener(new DialogTextList.ItemOnClickListener() {
			@Override
			public boolean onClick(int position,
					DialogTextList.DialogListItemView itemView) {
				txtCates.setText(items.get(position).title);
				strCate = items.get(position).flag;
				strCateName  = items.get(position).title;
				catePos = position;
				// Changing the category drops the selected and previously held market items and
				// rebuilds the check view for the new category id.
				checkView.selItems.clear();
				checkView.selOldItemIds.clear();
				checkView.initItems(strCate);
				changedFields++;
				sign = 1;
				return false;
			}
		});
	}

	private void loadCates() {
		// Fetches the category list from the server with a response cache keyed by the same path.
		NetworkManager.startQuery(new GetStaticResourceRequest("/static/conf_markets.json", null), new CacheJsonResponseHandler(this, "/static/conf_markets.json") {

			@Override
			public boolean onStart() {
				boolean r = super.onStart();
				// With no cached value, the bundled asset copy is fed in as a cached result so
				// items is filled before the network answer; a later answer clears and refills
				// items.
				if (!hasCacheValue()) {
					onSuccessJson(AssetUtils.readAsJsonElement(context, "/static/conf_markets.json"), true);
				}
				return r;
			}

			@Override
			public boolean onSuccessJson(JsonElement jsonElement, boolean isCache) {
				// Null or JSON-null input leaves items as they were.
				if (jsonElement == null || jsonElement.isJsonNull()) {
					return false;
				}
				List<Tag> list = GSONUtil.getGsonInstence().fromJson(jsonElement, new TypeToken<List<Tag>>() {
				}.getType());
				items.clear();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						
						items.add(new DialogTextList.DialogListItem(null,list.get(i).name, list.get(i).id+""));
					}
				}
				return false;
			}
		});
	}

	
	
	private void loadFundstate() {
		fundStateItems.clear();
		for(EnumBean enumBean : fundStages){
			// The "None" key is left out, so it cannot be picked as a fund stage.
			if(!enumBean.key.equals("None")){
				fundStateItems.add(new DialogTextList.DialogListItem(null,
						enumBean.value, enumBean.key));
			}
		}

	}
	private void loadStartupState() {
		stateItems.clear();
		// Each item's title is the stage's desc and its flag is the enum name, which is matched
		// against mStartup.stage in initDetailViews.
		for(Const.StartupStage startupStage : startupStages){
			stateItems.add(new DialogTextList.DialogListItem(null,
					startupStage.desc, startupStage.name()));
		}
		
	}

	@Override
	public void onBackPressed() {
		// Leaves at once only when no text edit or pick is pending and the check view's flag is 0;
		// otherwise the user is asked to save or discard.
		if (sign == 0 && checkView.flag == 0) {
			super.onBackPressed();
		} else {

			new DialogConfirm(mContext).show(null, "你编辑的项目基本信息还没保存，是否要保存？", "保存",
					onClickListener, "不保存", new DialogConfirm.OnClickListener() {

						@Override
						public boolean onClick(AlertDialog dialog) {
							finish();
							return false;
						}
					}, true);
		}
	}

}
