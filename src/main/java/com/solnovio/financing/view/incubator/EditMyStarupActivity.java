/*
 * Lets the user fill in or edit the basic details of their startup project (name, city, industry,
 * funding stage, intro and role) and save them to the server. On creation it loads the industry
 * options from a cached static resource or a bundled asset, builds the funding-stage options from
 * an enum list, and fetches the draft project to prefill the form. Text watchers and the two pick
 * dialogs share the counters changedFields and sign, and the back handlers read these to decide
 * whether to ask about saving. The submit button and the prompt's save button run the same
 * validation and request. On success they update the account data, set RESULT_OK, and then
 * navigate according to the fromWhichView extra held in flag.
 */
package com.solnovio.financing.view.incubator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.startup.MyStartupEditDetail;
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
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.view.dialog.DialogTextList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EditMyStarupActivity extends BaseActivity {
	/**
	 * Action of the broadcast that commonMethod sends after a successful save when flag is 2.
	 */
	public static final String BROADCAST_APPLIED = "com.solnovio.financing.broadcast.AppliedIncubators";
	private Context mContext;
	private TitleDefault title;
	MyStartupInfo myStartupInfo;
	private EditText editName, editCity, editIntro, editJob;
	private TextView txtCates, txtFundState, lbTip;
	private View panelCates, panelCity, panelJob, panelFundState, panelStartup;
	private DialogTextList dialogTextList;
	/**
	 * Industry options filled by loadCates. Each item's flag is the category id as a decimal
	 * string, and its title is the shown name.
	 */
	private List<DialogTextList.DialogListItem> items = new ArrayList<DialogTextList.DialogListItem>();
	/**
	 * Funding-stage options built by loadFundstate. Each item's flag is the enum key that is sent
	 * to the server, and its title is the shown label.
	 */
	private List<DialogTextList.DialogListItem> fundStateItems = new ArrayList<DialogTextList.DialogListItem>();
	/**
	 * strState holds the stage key that gets submitted. strStateName holds only the label resolved
	 * from the draft.
	 */
	private String strState, strStateName;
	/**
	 * strCate holds the category id as a string and is parsed to a long on submit. strCateName is
	 * the label resolved from the draft.
	 */
	private String strName, strCity, strCate, strCateName, strIntro, strTitle;
	/**
	 * flag comes from the intent and selects the title, button label, tip, back behaviour and
	 * post-save navigation. sign is 1 whenever an edit is counted as unsaved.
	 */
	private int flag = 0, sign = 0;
	/**
	 * Shared by all four MWatcher instances and both pick dialogs. Each text field adds at most
	 * one, and each pick that changes the label adds one more.
	 */
	private int changedFields = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_startup_activity);
		mContext = this;
		// Defaults to 0, the normal edit flow, when the extra is absent.
		flag = this.getIntent().getIntExtra("fromWhichView", 0);
		init();
	}

	// flag = 0 代表正常的edit业务对应页面，flag = -1 代表加创业项目对应页面, flag>0 代表申请入驻对应页面
	private void init() {
		title = (TitleDefault) this.findViewById(R.id.title);
		if (flag == -1) {
			title.setTitle("创建项目");
		} else {
			title.setTitle("填写项目信息");
		}
		title.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Title-bar back skips the unsaved prompt only for flag 1, like the hardware
				// back in onBackPressed.
				if (flag == 1) {
					finish();
				} else {
					// sign is raised by the watchers and the pickers, so the prompt appears only
					// after the user has changed something.
					if (sign > 0) {
						DialogConfirm dialog = new DialogConfirm(mContext);
						// "保存" runs onClickListener, which validates and saves. "不保存" just closes
						// the page.
						dialog.show(null, "你编辑的项目基本信息还没保存，是否要保存？", "保存", onClickListener, "不保存", new DialogConfirm.OnClickListener() {
							@Override
							public boolean onClick(AlertDialog dialog) {
								finish();
								return false;
							}
						}, true);
					} else {
						finish();
					}
				}
			}
		});
		editName = (EditText) this.findViewById(R.id.editName);
		editCity = (EditText) this.findViewById(R.id.editCity);
		editIntro = (EditText) this.findViewById(R.id.editIntro);
		editJob = (EditText) this.findViewById(R.id.editJob);
		txtCates = (TextView) this.findViewById(R.id.txt_domain);
		txtFundState = (TextView) this.findViewById(R.id.txt_fundState);
		lbTip = (TextView) this.findViewById(R.id.lbTip);

		panelCates = this.findViewById(R.id.panelDomain);
		panelFundState = this.findViewById(R.id.panelFundState);

		txtCates.setOnClickListener(onclickCates);
		txtFundState.setOnClickListener(onclickFundState);

		panelCates.setOnClickListener(onclickCates);
		panelFundState.setOnClickListener(onclickFundState);

		// Any positive flag relabels the button, but both labels share the same onclickSubmit
		// handler.
		if (flag > 0) {
			title.setRightButton("申请入驻", onclickSubmit);
		} else {
			title.setRightButton("完成", onclickSubmit);
		}
		if (flag == -1) {
			lbTip.setText("创建项目后可申请入驻孵化器，提交项目给投资人");
		}
		// The tip is only replaced for flags -1, 1 and 2. Other values keep the layout's own text.
		if (flag == 1 || flag == 2) {
			lbTip.setText("填写项目信息后可申请入驻孵化器");
		}
		// initDetailViews looks up labels in the option lists, so a label only resolves if its
		// list is filled before the draft response is handled. loadFundstate fills its list
		// synchronously, and loadCates does so at start when it falls back to the asset.
		loadCates();
		loadFundstate();
		loadMyStartupInfo();
	}

	public void loadMyStartupInfo() {
		// Fetches the saved draft of the user's project to prefill the form.
		BaseRequest request = new GetRequest("/camps/applications/draft", null);
		NetworkManager.startQuery(request, new CacheJsonResponseHandler(this, request.getUrl()) {
			@Override	
			public boolean onSuccessJson(JsonElement response, boolean fromCache) {
				JsonObject res = response.getAsJsonObject();
				if (res != null && !res.equals("")) {
					myStartupInfo = GSONUtil.getGsonInstence().fromJson(response, MyStartupInfo.class);
					// The numeric cate is turned into a string to match the items' flag format.
					// When cate is absent, strCate stays empty and submit is blocked until an
					// industry is picked.
					if (myStartupInfo.cate != null && !myStartupInfo.cate.equals("")) {
						strCate = String.valueOf(myStartupInfo.cate);
					} else {
						strCate = "";
					}
					// The stage key is copied as is. If it is null, submit is refused until a
					// stage is picked.
					strState = myStartupInfo.fundStage;

					initDetailViews();
				}
				return false;
			}
		});
	}

	/**
	 * Resolves the shown labels from the loaded ids, fills the views, and then attaches watchers
	 * whose baselines are the loaded values.
	 */
	private void initDetailViews() {
		if (myStartupInfo.cate != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).flag.equals(String.valueOf(myStartupInfo.cate))) {
					strCateName = items.get(i).title;
					break;
				}
			}
		}
		if (myStartupInfo.fundStage != null) {
			for (int i = 0; i < fundStateItems.size(); i++) {
				if (fundStateItems.get(i).flag.equals(String.valueOf(myStartupInfo.fundStage))) {
					strStateName = fundStateItems.get(i).title;
					break;
				}
			}
		}
		// The name stays locked once the project already has one, and can only be typed in for an
		// unnamed project.
		if (myStartupInfo.name != null && !myStartupInfo.name.equals("")) {
			editName.setEnabled(false);
		} else {
			editName.setEnabled(true);
		}
		txtCates.setText((strCateName == null) ? "" : strCateName);
		editName.setText((myStartupInfo.name == null) ? "" : myStartupInfo.name);
		editCity.setText((myStartupInfo.residence == null) ? "" : myStartupInfo.residence);
		editIntro.setText((myStartupInfo.desc == null) ? "" : myStartupInfo.desc);
		editJob.setText((myStartupInfo.title == null) ? "" : myStartupInfo.title);
		txtFundState.setText((strStateName == null) ? "" : strStateName);
		// Null fields are given an empty baseline, matching the empty text set just above, so an
		// untouched field does not count as a change.
		MWatcher mWatcher1 = new MWatcher(editIntro, (myStartupInfo.desc == null) ? "" : myStartupInfo.desc);
		MWatcher mWatcher2 = new MWatcher(editCity, (myStartupInfo.residence == null) ? "" : myStartupInfo.residence);
		MWatcher mWatcher3 = new MWatcher(editName, (myStartupInfo.name == null) ? "" : myStartupInfo.name);
		MWatcher mWatcher4 = new MWatcher(editJob, (myStartupInfo.title == null) ? "" : myStartupInfo.title);
		// The watchers are attached only after setText, so filling in the loaded values does not
		// count as an edit.
		editIntro.addTextChangedListener(mWatcher1);
		editCity.addTextChangedListener(mWatcher2);
		editName.addTextChangedListener(mWatcher3);
		editJob.addTextChangedListener(mWatcher4);
	}

	View.OnClickListener onclickCates = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the dialog opens, but only when the window's
			// soft-input mode is unspecified.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelCates.getWindowToken(), 0);
			}
			setDialogTextList();
		}
	};

	View.OnClickListener onclickFundState = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelCates.getWindowToken(), 0);
			}
			// When a stage label is already shown, the dialog is built with the current key,
			// presumably so that entry is preselected.
			if (txtFundState.getText().toString() != null && !txtFundState.getText().toString().equals("")) {
				dialogTextList = new DialogTextList(mContext, strState);
			} else {
				dialogTextList = new DialogTextList(mContext);
			}

			dialogTextList.showDialog(mContext, "选择融资阶段", fundStateItems, null, "取消", null, true);
			dialogTextList.show();

			dialogTextList.setItemOnClickListener(new DialogTextList.ItemOnClickListener() {
				@Override
				public boolean onClick(int position, DialogTextList.DialogListItemView itemView) {
					// Choosing a stage other than the one shown counts as one change and marks the
					// form unsaved. Picks never decrement changedFields.
					if (!txtFundState.getText().toString().equals(fundStateItems.get(position).title)) {
						changedFields++;
						sign = 1;
					}
					txtFundState.setText(fundStateItems.get(position).title);
					// The key, not the label, is what gets submitted.
					strState = fundStateItems.get(position).flag;
					return false;
				}
			});
		}
	};

	View.OnClickListener onclickSubmit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelCates.getWindowToken(), 0);
			}
			// Checks run in this order: name, city, industry, stage, intro, role. The first empty
			// value shows its toast and stops. For example, with name and city filled but no
			// industry picked, only "请选择项目所属行业！" appears and no request is sent.
			strName = editName.getText().toString();
			strCity = editCity.getText().toString();
			strIntro = editIntro.getText().toString();
			strTitle = editJob.getText().toString();
			if (strName != null && !strName.equals("")) {
				if (strCity != null && !strCity.equals("")) {
					if (strCate != null && !strCate.equals("")) {
						if (strState != null && !strState.equals("")) {
							if (strIntro != null && !strIntro.equals("")) {
								if (strTitle != null && !strTitle.equals("")) {
									ReqPutMyStartupInfo req = new ReqPutMyStartupInfo();
									MyStartupInfo info = new MyStartupInfo();
									if (strCate != null && !strCate.equals("")) {
										// strCate is always a decimal id taken from an item flag
										// or from the draft, so for example "12" becomes 12L.
										info.cate = Long.parseLong(strCate);
									}
									info.name = strName;
									info.desc = strIntro;
									info.residence = strCity;
									info.fundStage = strState;
									info.title = strTitle;
									req.myStartupInfo = info;
									// The handler shows the "保存中..." progress while the request
									// runs, and the code below runs only on a successful response.
									NetworkManager.startQuery(req, new ProgressBarResponseHandler(EditMyStarupActivity.this, "保存中...", null, null, true) {
										@Override
										public boolean onSuccessJson(JsonElement response) {
											// Stores the submitted info as the user's created
											// startup, then asks the server for a fresh list of
											// the user's startups.
											AccountService.getInstance().setMyCreatedStartup(context, info);
											AccountService.getInstance().loadMyOpStartupsFromServer(EditMyStarupActivity.this.getApplicationContext(), null);
											EditMyStarupActivity.this.setResult(Activity.RESULT_OK, null);
											// In the create flow a success popup is shown. The
											// page closes either when its button is pressed or
											// after 3000 ms, whichever comes first. The isShowing
											// check turns the second path into a no-op.
											if (flag == -1) {
												final IncubatorSucceedPopWin popWin = new IncubatorSucceedPopWin(EditMyStarupActivity.this);
												popWin.show(txtCates);
												popWin.setSuccessText("你已成功创建项目!");
												popWin.setReferInfoText("继续完善项目信息，将会有更大的机会\n入驻孵化器、获得投资。");
												popWin.btnFinish.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														if (popWin.isShowing()) {
															finish();
															popWin.dismiss();
															commonMethod();
														}
													}
												});
												// Here this is the response handler, so the delay is
												// scheduled through it rather than through the
												// activity.
												this.postDelayed(new Runnable() {
													public void run() {
														if (popWin.isShowing()) {
															finish();
															popWin.dismiss();
															commonMethod();
														}
													}
												}, 3000);
											} else {
												finish();
												commonMethod();
											}
											// Sets the isMatchInvestor config to true after every
											// successful save, in every flow.
											UserConfigUtil.setConfig("isMatchInvestor", true, true);
											return false;
										}
									});
								} else {
									ToastUtil.showToast(mContext, "请填写您所担任的职务！");
								}
							} else {
								ToastUtil.showToast(mContext, "请填写项目介绍！");
							}
						} else {
							ToastUtil.showToast(mContext, "请选择项目融资阶段！");
						}
					} else {
						ToastUtil.showToast(mContext, "请选择项目所属行业！");
					}
				} else {
					ToastUtil.showToast(mContext, "请填写项目所在城市！");
				}
			} else {
				ToastUtil.showToast(mContext, "请填写项目名称！");
			}
		}
	};

	/**
	 * Save button of the unsaved-changes prompt. It runs the same checks and request as the submit
	 * button. On success it also updates AccountService and sets RESULT_OK.
	 */
	DialogConfirm.OnClickListener onClickListener = new DialogConfirm.OnClickListener() {
		@Override
		public boolean onClick(AlertDialog dialog) {
			// The prompt is dismissed first, so if a check fails the toast shows over the
			// still-open page and the user can correct the field.
			dialog.dismiss();
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(panelCates.getWindowToken(), 0);
			}
			// Same validation order and request as onclickSubmit. Either button leads to the same
			// post-save navigation.
			strName = editName.getText().toString();
			strCity = editCity.getText().toString();
			strIntro = editIntro.getText().toString();
			strTitle = editJob.getText().toString();
			if (strName != null && !strName.equals("")) {
				if (strCity != null && !strCity.equals("")) {
					if (strCate != null && !strCate.equals("")) {
						if (strState != null && !strState.equals("")) {
							if (strIntro != null && !strIntro.equals("")) {
								if (strTitle != null && !strTitle.equals("")) {
									ReqPutMyStartupInfo req = new ReqPutMyStartupInfo();
									MyStartupInfo info = new MyStartupInfo();
									if (strCate != null && !strCate.equals("")) {
										info.cate = Long.parseLong(strCate);
									}
									info.name = strName;
									info.desc = strIntro;
									info.residence = strCity;
									info.fundStage = strState;
									info.title = strTitle;
									req.myStartupInfo = info;
									NetworkManager.startQuery(req, new ProgressBarResponseHandler(EditMyStarupActivity.this, "保存中...", null, null, true) {
										@Override
										public boolean onSuccessJson(JsonElement response) {
											AccountService.getInstance().setMyCreatedStartup(context, info);
											AccountService.getInstance().loadMyOpStartupsFromServer(EditMyStarupActivity.this.getApplicationContext(), null);
											EditMyStarupActivity.this.setResult(Activity.RESULT_OK, null);
											if (flag == -1) {
												final IncubatorSucceedPopWin popWin = new IncubatorSucceedPopWin(EditMyStarupActivity.this);
												popWin.show(txtCates);
												popWin.setSuccessText("你已成功创建项目!");
												popWin.setReferInfoText("继续完善项目信息，将会有更大的机会\n入驻孵化器、获得投资。");
												popWin.btnFinish.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														if (popWin.isShowing()) {
															finish();
															popWin.dismiss();
															commonMethod();
														}
													}
												});
												this.postDelayed(new Runnable() {
													public void run() {
														if (popWin.isShowing()) {
															finish();
															popWin.dismiss();
															commonMethod();
														}
													}
												}, 3000);
											} else {
												finish();
												commonMethod();
											}
											UserConfigUtil.setConfig("isMatchInvestor", true, true);
											return false;
										}
									});
								} else {
									ToastUtil.showToast(mContext, "请填写您所担任的职务！");
								}
							} else {
								ToastUtil.showToast(mContext, "请填写项目介绍！");
							}
						} else {
							ToastUtil.showToast(mContext, "请选择项目融资阶段！");
						}
					} else {
						ToastUtil.showToast(mContext, "请选择项目所属行业！");
					}
				} else {
					ToastUtil.showToast(mContext, "请填写项目所在城市！");
				}
			} else {
				ToastUtil.showToast(mContext, "请填写项目名称！");
			}
			// Returns false for both the success and the failure branches.
			return false;
		}
	};

	/**
	 * Opens the industry picker over items, preselecting the current category when a label is
	 * shown.
	 */
	private void setDialogTextList() {
		if (txtCates.getText().toString() != null && !txtCates.getText().toString().equals("")) {
			dialogTextList = new DialogTextList(mContext, strCate);
		} else {
			dialogTextList = new DialogTextList(mContext);
		}
		dialogTextList.showDialog(mContext, "选择所属行业", items, null, "取消", null, true);
		dialogTextList.show();
		dialogTextList.setItems(items);
		dialogTextList.setItemOnClickListener(new DialogTextList.ItemOnClickListener() {
			@Override
			public boolean onClick(int position, DialogTextList.DialogListItemView itemView) {
				// As with the stage picker, a different choice counts as one change and sets sign.
				if (!txtCates.getText().toString().equals(items.get(position).title)) {
					changedFields++;
					sign = 1;
				}
				txtCates.setText(items.get(position).title);
				// The category id string replaces strCate and is what gets submitted.
				strCate = items.get(position).flag;
				return false;
			}
		});
	}

	/**
	 * Loads the industry list through a cached request for the static config.
	 */
	private void loadCates() {
		String url = "/static/conf_markets.json";
		GetStaticResourceRequest getRequest = new GetStaticResourceRequest(url, null);
		NetworkManager.startQuery(getRequest, new CacheJsonResponseHandler(this, url) {
			@Override
			public boolean onStart() {
				// super.onStart runs first so that hasCacheValue reflects the cache before it is
				// checked.
				boolean ret = super.onStart();
				// 无缓存时，从asset读取数据
				if (!hasCacheValue()) {
					// Parses the bundled copy and feeds it to onSuccessJson with fromCache set to
					// true, so the options exist before any network reply arrives.
					JsonElement element = AssetUtils.readAsJsonElement(context, "/static/conf_markets.json");
					this.onSuccessJson(element, true);
				}
				return ret;
			}

			@Override
			public boolean onSuccessJson(JsonElement response, boolean fromCache) {
				if (response != null && !response.isJsonNull()) {
					List<Tag> categories = GSONUtil.getGsonInstence().fromJson(response, new TypeToken<List<Tag>>() {
					}.getType());
					// The list is cleared before being refilled, so a later response replaces the
					// asset or cached entries instead of adding to them.
					items.clear();
					if (categories != null && categories.size() > 0) {
						for (int i = 0; i < categories.size(); i++) {
							// The flag is built as "" + id so it matches String.valueOf(cate) in
							// initDetailViews and parses back with Long.parseLong.
							items.add(new DialogTextList.DialogListItem(null, categories.get(i).name, "" + categories.get(i).id));
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Builds the stage options synchronously from the enum list, replacing any earlier ones.
	 */
	private void loadFundstate() {
		fundStateItems.clear();
		ArrayList<EnumBean> fundStages = EnumsUtils.getFundStageList();
		for (EnumBean fundStage : fundStages) {
			// Entries keyed "None" are left out, so they can never be chosen or submitted.
			if (!fundStage.key.equals("None")) {
				fundStateItems.add(new DialogTextList.DialogListItem(null, fundStage.value, fundStage.key));
			}
		}
	}

	/**
	 * Runs after a save has closed the page. Flag 2 notifies the application list through
	 * BROADCAST_APPLIED. Flag 1 does nothing. Any other flag opens the edit-detail page when the
	 * account has a startup in progress.
	 */
	private void commonMethod() {
		if (flag == 2) {
			// 更新申请入驻孵化器页面
			Intent intent = new Intent(BROADCAST_APPLIED);
			mContext.sendBroadcast(intent);
		} else if (flag != 1 && AccountService.getInstance().getMyOpStartup() != null) {
			MyStartupEditDetail.startMyStartupEditDetailActivity(this, AccountService.getInstance().getMyOpStartup());
		}
	}

	@Override
	public void onBackPressed() {
		// In the flag 1 flow the page always closes without asking, even with unsaved edits.
		if (flag == 1) {
			super.onBackPressed();
		} else {
			if (sign > 0) {
				DialogConfirm dialog = new DialogConfirm(mContext);
				dialog.show(null, "你编辑的项目基本信息还没保存，是否要保存？", "保存", onClickListener, "不保存", new DialogConfirm.OnClickListener() {
					@Override
					public boolean onClick(AlertDialog dialog) {
						finish();
						return false;
					}
				}, true);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Tracks whether one text field differs from its loaded value and keeps the shared counters up
	 * to date.
	 */
	public class MWatcher implements TextWatcher {
		private EditText editText;
		private String orginString;
		/**
		 * Records whether this field is currently counted in changedFields, so each field adds at
		 * most one and removes only what it added.
		 */
		private boolean changed = false;

		public MWatcher(EditText text, String orginString) {
			editText = text;
			this.orginString = orginString;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * Each watcher compares its own field with its starting text and keeps a shared count of
		 * differing fields (a pick counts as one), so sign is cleared only when no watched field still
		 * differs and nothing was picked.
		 */
		public void afterTextChanged(Editable s) {
			// For example, with a baseline of "Beijing", typing "Beijing1" makes differs true and
			// flips changed from false, so the count rises by one. Deleting back to "Beijing"
			// flips it again and the count falls by one.
			boolean differs = editText == null || !orginString.equals(s.toString());
			if (differs != changed) {
				changed = differs;
				changedFields += differs ? 1 : -1;
			}
			// Every text change recomputes sign from the shared count, including counts added by
			// picks in either dialog.
			sign = (changedFields > 0) ? 1 : 0;
		}
	}
}
