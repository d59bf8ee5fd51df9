/*
 * Opens a chat with a startup's operator or with another user, or, when no existing contact is
 * found, shows a popup editor for a first intro or hello message and posts it. The static
 * startTalk entry points first check phone binding, and login for users. If an existing friend is
 * found they open that conversation. Otherwise they build a TalkSendView that holds the target and
 * the send listener, copying txtNote and btnClose from the popup before setStartup or setUser
 * runs. On send, the note is checked and cached as the next default, the request is posted, and on
 * success the message is written into the IM conversation, the popup is closed through btnClose
 * and the caller's callback runs.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.TipView;
import com.solnovio.financing.helper.AuthHelper;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.BaseRequest;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.PostIntrosReq;
import com.solnovio.financing.net.request.ReqPostHellos;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.CacheService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.service.RongIMService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.common.BottomPopWindow;
import com.solnovio.financing.view.common.EditTextPopWindow;
import com.google.gson.JsonElement;

import io.rong.imkit.RongIM;

public class TalkSendView extends FrameLayout {
	
	/**
	 * Assigned from the popup's editor by startTalk; setStartup and setUser write the cached
	 * default into it, so it must be assigned before either is called.
	 */
	public EditText txtNote;
	private Startup startup;
	private User user;
	/**
	 * Run after a successful send, once the popup is closed and the tip is shown; never run on
	 * failure.
	 */
	private Runnable callback;
	
	/**
	 * The popup's close control; the success handlers call performClick on it to dismiss the
	 * popup, and its context supplies the input method manager when hiding the keyboard.
	 */
	public View btnClose;
	public TextView btnSend;
	public TextView lbName;

	private Context mContext;

	/**
	 * Finding a friend and choosing the intro target both need operatorIds, so when they are
	 * absent the full startup is fetched by id and the freshly parsed Startup is used instead of
	 * the one passed in.
	 */
	public static void startTalk(Context ctx, Startup startup, View parentView, Runnable callback) {
		if (startup.operatorIds == null) {
			// load detail
			NetworkManager.startQuery(new GetRequest("/startups/" + String.valueOf(startup.id), null),
					new ProgressBarResponseHandler(ctx, null, null, 0l) {
						@Override
						public boolean onSuccessJson(JsonElement response) {
							Startup stup = GSONUtil.getGsonInstence().fromJson(response, Startup.class);
							startTalkStartup(ctx, stup, parentView, callback);
							return false;
						}
					});
		} else {
			startTalkStartup(ctx, startup, parentView, callback);
		}
	}

	/**
	 * 开始和创业者说话
	 * 
	 * @param ctx
	 * @param startup
	 * @param parentView
	 * @param callback
	 */
	private static void startTalkStartup(final Context ctx, final Startup startup, final View parentView,
			final Runnable callback) {
		// All three branches below run only when checkHasBindPhone reports a bound phone;
		// otherwise no chat or popup is opened.
		if (AccountService.getInstance().checkHasBindPhone(ctx)) {
			// 是否已经是好友
			Long friendsId = ContactService.getInstance().whichIsFriendsStartup(ctx, startup.operatorIds);
			// A positive id means one of the operators is already a friend, so the chat opens
			// directly with that id, titled with the startup's name.
			if (friendsId != null && friendsId > 0) {
				// 启动聊天
				RongIM.getInstance().startPrivateChat(ctx, String.valueOf(friendsId), startup.name);
			} else if (AccountService.getInstance().me.level <= 0) {
				// 引导 只有投资人才能初次和创业者说话
				final BottomPopWindow bottomPopWindow = new BottomPopWindow(ctx);
				// Users whose level is zero or below cannot send a first intro; instead a bottom
				// sheet with a single action is shown, which opens a fixed private chat where the
				// description tells them to send their card.
				bottomPopWindow.setPanelBtn1("立即认证", new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomPopWindow.setDismiss();
						// The chat is started 300 ms after the sheet is dismissed, posted on
						// parentView, letting the dismissal proceed before the chat screen starts.
						parentView.postDelayed(new Runnable() {
							@Override
							public void run() {
								RongIM.getInstance().startPrivateChat(ctx, String.valueOf(189), "天天投小秘书");
							}
						}, 300);
					}
				}, "#ff8800");
				bottomPopWindow.setPanelBtn2(null, null, null);
				bottomPopWindow.setLbTitle(true, "仅认证投资人可约谈创业者");
				bottomPopWindow.setLbDesc(true, "将名片拍照发送给天天投小秘书即可认证");
				bottomPopWindow.show(parentView);
			} else {
				// 无好友 启动约谈对话框

				// view
				final View contentView = LayoutInflater.from(ctx).inflate(R.layout.edittext_popupwindow, null);
				// window
				final EditTextPopWindow editTextPopWindow = new EditTextPopWindow(contentView, -1, -1, true);
				editTextPopWindow.show(parentView);
				editTextPopWindow.setStartupName(startup.name);
				// logic
				final TalkSendView talkSendView = new TalkSendView(ctx);
				// The popup's send button is wired to this view's listener, and the editor and
				// close control are copied in before setStartup, which writes into txtNote.
				editTextPopWindow.setSendClickListener(talkSendView.onClickBtnSend);
				talkSendView.txtNote = editTextPopWindow.getEditText();
				talkSendView.btnClose = editTextPopWindow.getClose();

				talkSendView.setStartup(startup);
				talkSendView.setCallback(callback);
				// open keyboard
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						talkSendView.txtNote.requestFocus();
						// 打开软键盘
						try {
							InputMethodManager imm = (InputMethodManager) ctx
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(talkSendView.txtNote, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
			}
		}
	}

	/**
	 * 和投资人说话
	 * 
	 * @param ctx
	 * @param user
	 * @param parentView
	 * @param callback
	 */
	public static void startTalk(Context ctx, User user, View parentView, Runnable callback) {
		// If either the login check or the phone check fails, the method returns without showing
		// anything; existing friends get a chat titled with the user's name and skip the editor.
		if (AuthHelper.checkLogin(ctx) && AccountService.getInstance().checkHasBindPhone(ctx) == true) {

			// 是否已经是好友
			if (ContactService.getInstance().isFriend(ctx, user.id)) {
				RongIM.getInstance().startPrivateChat(ctx, String.valueOf(user.id), user.name);
				return;
			}
			// view
			final View contentView = LayoutInflater.from(ctx).inflate(R.layout.edittext_popupwindow, null);
			// window
			final EditTextPopWindow editTextPopWindow = new EditTextPopWindow(contentView, -1, -1, true);
			editTextPopWindow.show(parentView);
			editTextPopWindow.setStartupName(user.name);
			// logic
			final TalkSendView talkSendView = new TalkSendView(ctx);
			editTextPopWindow.setSendClickListener(talkSendView.onClickBtnSend);
			talkSendView.txtNote = editTextPopWindow.getEditText();
			talkSendView.btnClose = editTextPopWindow.getClose();
			// startup stays null on this view, so the send listener takes the hello branch for
			// this user.
			talkSendView.setUser(user);
			talkSendView.setCallback(callback);
			// open keyboard
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					talkSendView.txtNote.requestFocus();
					// 打开软键盘
					try {
						InputMethodManager imm = (InputMethodManager) ctx
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(talkSendView.txtNote, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);

		}
	}

	public TalkSendView(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Prefills the editor with the last intro note, stored under one key shared by all startups,
	 * and puts the cursor at its end; a null startup or a missing cache entry leaves the editor
	 * unchanged.
	 */
	public void setStartup(Startup startup) {
		this.startup = startup;
		String strNote = null;
		if (startup != null) {
			strNote = CacheService.getInstance().getCache(getContext(), "startup_intro_default_note");
		}
		if (strNote != null) {
			txtNote.setText(strNote);
			txtNote.setSelection(strNote.length());
		}
	}

	/**
	 * Same as setStartup but reads a separate hello key, so intro and hello drafts do not
	 * overwrite each other.
	 */
	public void setUser(User user) {

		this.user = user;
		String strNote = null;
		if (user != null) {
			strNote = CacheService.getInstance().getCache(getContext(), "user_say_hello_default_note");
		}
		if (strNote != null) {
			txtNote.setText(strNote);
			txtNote.setSelection(strNote.length());
		}
	}

	/**
	 * A note that is empty after trimming, such as "   ", stops with a toast. Otherwise the
	 * keyboard is hidden and the startup branch is checked before the user branch, so if both were
	 * set only the intro would be posted.
	 */
	OnClickListener onClickBtnSend = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final String note;
			if (txtNote.getText() == null) {
				note = "";
			} else {
				note = txtNote.getText().toString().trim();
			}
			if (note.length() == 0) {
				ToastUtil.showToast(getContext(), "请输入约谈内容。");
				return;
			}

			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) btnClose.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the popup editor's window token.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(txtNote.getWindowToken(), 0);
			}

			if (startup != null) {
				// With no operators there is no one to receive the intro, so the request is not
				// sent and the note is not cached.
				if (startup.operatorIds == null || startup.operatorIds.size() == 0) {
					ToastUtil.showLongToast(getContext(), "没有找到项目管理员。");
				} else {

					// The note is cached before the request is posted, so it becomes the next
					// default even if the post fails.
					CacheService.getInstance().putCache(getContext(), "startup_intro_default_note",
							note);
					// 发出约谈请求
					final PostIntrosReq req = new PostIntrosReq();
					req.startupId = startup.id;
					req.note = note;
					NetworkManager.startQuery(req, new ProgressBarResponseHandler(getContext(), "提交中...", null, 0l) {
						@Override
						public boolean onSuccessJson(JsonElement response) {
							// 约谈数+1
							try {
								// Any exception while bumping the intro count or recording the
								// startup id is printed, and the rest of the success handling
								// still runs.
								AccountService.getInstance().me.statistic.intro++;
								PreferService.getInstance().introsStartupIds.add(startup.id);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 写入会话
							putRequestIntroIntoIm(note);

							// 提示
							btnClose.performClick();
							// The tip is shown after the popup has been closed and is dismissed
							// 3000 ms later on the main looper.
							TipView.showTextDetail(getContext(), "约谈发送成功");
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									TipView.setDismiss();
								}
							}, 3000);

							if (callback != null) {
								callback.run();
							}
							return false;
						}

						@Override
						public boolean onFailure(int statusCode, String errorInfo) {
							// Failures show the server's error text and then return whatever the
							// base handler returns.
							ToastUtil.showLongToast(getContext(), errorInfo);
							return super.onFailure(statusCode, errorInfo);
						}
					});
				}
			} else if (user != null) {
				// The hello note is cached under its own key before posting; on success it is
				// written into the IM conversation, and then the greeted user id is added and
				// persisted through cacheMyPreferToLocal.
				CacheService.getInstance().putCache(getContext(), "user_say_hello_default_note", note);
				// 发出约谈请求
				final ReqPostHellos req = new ReqPostHellos();
				req.userId = user.id;
				req.message = note;
				NetworkManager.startQuery(req, new ProgressBarResponseHandler(getContext(), "提交中...", null, 0l) {
					@Override
					public boolean onSuccessJson(JsonElement response) {
						// 写入会话
						putRequestHelloIntoIm(note);

						// 缓存约谈记录
						try {
							PreferService.getInstance().hellosInvestorIds.add(user.id);
							PreferService.getInstance().cacheMyPreferToLocal(getContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 提示
						btnClose.performClick();
						TipView.showTextDetail(getContext(), "约谈发送成功");
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								TipView.setDismiss();
							}
						}, 3000);

						if (callback != null) {
							callback.run();
						}
						return false;
					}

					@Override
					public boolean onFailure(int statusCode, String errorInfo) {
						ToastUtil.showLongToast(getContext(), errorInfo);
						return super.onFailure(statusCode, errorInfo);
					}
				});
			}

		}
	};

	public void setCallback(Runnable runnable) {
		callback = runnable;
	}

	/**
	 * Fetches the first operator, from a cache kept for one day or from the network, saves them as
	 * a contact if absent, and inserts the intro message into their IM conversation.
	 */
	private void putRequestIntroIntoIm(final String note) {
		if (startup.operatorIds == null || startup.operatorIds.size() == 0) {
			ToastUtil.showLongToast(getContext(), "没有找到项目管理员");
		}
		// Only the first operator id is used as the conversation partner.
		final long operatorId = startup.operatorIds.get(0);
		// 更新缓存
		final BaseRequest request = new GetRequest("/users/" + operatorId, null);
		NetworkManager.startQuery(request,
				new CacheJsonResponseHandler(getContext(), null, request.getUrl(), DateUtils.DAY_IN_MILLIS) {
					@Override
					public boolean onSuccessJson(JsonElement response, boolean fromCache) {
						User operatorUser = GSONUtil.getGsonInstence().fromJson(response, User.class);

						if (operatorUser != null) {
							// 转成联系人
							if (ContactService.getInstance().isContactExist(getContext(), operatorUser.id) == false) {
								// The existence check keeps a repeated call from saving the same
								// operator as a contact again.
								ContactService.getInstance().saveUserAsContact(getContext(), operatorUser, false);
							}

							// IM
							RongIMService.getInstance().insertRequestIntroMsg(operatorUser, startup, note);
							return fromCache; // 网络加载则返回false，接着回调
						}
						return false;
					}
				});

	}

	/**
	 * The user object is already at hand, so unlike the intro path no lookup is made; a notice
	 * message is inserted before the hello message itself.
	 */
	private void putRequestHelloIntoIm(final String note) {
		if (ContactService.getInstance().isContactExist(getContext(), user.id) == false) {
			ContactService.getInstance().saveUserAsContact(getContext(), user, false);
		}

		// IM
		RongIMService.getInstance().insertHelloNotiMsg(user);
		RongIMService.getInstance().insertRequestHelloMsg(user, note);

	}
}
