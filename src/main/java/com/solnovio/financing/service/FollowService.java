/*
 * Follows and unfollows entities on the server, and fetches one page of a user's followings.
 * follow and deleteFollow can show a progress dialog, then send the request with the caller's
 * handler passed into a UiSafeHttpJsonResponseHandler. On success they adjust the signed-in
 * account's following counters and PreferService's followed ID collections, then persist those
 * with cacheMyPreferToLocal. On failure they show a retry message and hand off to the base class,
 * and both outcomes close the dialog 700 ms later.
 */
package com.solnovio.financing.service;

import android.content.Context;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.ReqDeleteFollows;
import com.solnovio.financing.net.request.ReqGetFollowings;
import com.solnovio.financing.net.request.ReqPostFollows;
import com.solnovio.financing.view.dialog.DialogProcessProgress;
import com.google.gson.JsonElement;
import com.tencent.stat.StatService;

import java.util.Properties;

public class FollowService {
	private static FollowService instance;

	public static FollowService getInstance() {
		if (instance == null) {
			instance = new FollowService();
		}
		return instance;
	}

	public void deleteFollow(Context ctx, Const.EntityType entityType, long entityId,
			boolean isShowProgressDialog, UiSafeHttpResponseHandler handler) {
		// When isShowProgressDialog is false no dialog exists, and the null checks in the
		// callbacks skip every dialog update.
		DialogProcessProgress dialogProcess = null;
		if (isShowProgressDialog) {
			dialogProcess = new DialogProcessProgress(ctx, R.style.dialogWaitting);
			dialogProcess.show();
			dialogProcess.updateInfo("取消关注...");
		}

		// dialogProcess is reassigned above, so the anonymous handler cannot capture it; the
		// callbacks use this final copy.
		final DialogProcessProgress finalDialogProcess = dialogProcess;
		ReqDeleteFollows req = new ReqDeleteFollows();
		req.entityType = entityType;
		req.entityId = entityId;
		NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(ctx, handler) {
			@Override
			public boolean onSuccessJson(JsonElement response) {
				// The isShowing check avoids updating or dismissing a dialog that has already been
				// closed.
				if (finalDialogProcess != null && finalDialogProcess.isShowing()) {
					finalDialogProcess.updateInfo(R.drawable.icon_pop_succ, "已取消");
					// postDelayed comes from the handler's class hierarchy; the 700 ms wait keeps
					// the result message on screen before the dialog is dismissed.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							finalDialogProcess.dismiss();
						}
					}, 700);
				}

				try {
					AccountService accountService = AccountService.getInstance();
					PreferService preferService = PreferService.getInstance();

					// Each counter drops by one per successful unfollow, so following 5 becomes 4.
					// A missing me or statistic throws inside the try, where the exception is
					// printed and the remaining updates are skipped, but the callback still
					// returns normally.
					accountService.me.statistic.following =
							(Integer) (AccountService.getInstance().me.statistic.following - 1);
					if (entityType == Const.EntityType.Startup) {
						accountService.me.statistic.followStartup =
								(Integer) (AccountService.getInstance().me.statistic.followStartup - 1);

						// The local preference cache is rewritten only when the ID was present, so
						// unfollowing an untracked entity leaves local storage untouched.
						if (preferService.followedStartupsIds.contains(entityId)) {
							preferService.followedStartupsIds.remove(entityId);
							preferService.cacheMyPreferToLocal(ctx);
						}

					} else if (entityType == Const.EntityType.User) {
						accountService.me.statistic.followUser =
								(Integer) (AccountService.getInstance().me.statistic.followUser - 1);

						if (preferService.followedInvestorIds.contains(entityId)) {
							preferService.followedInvestorIds.remove(entityId);
							preferService.cacheMyPreferToLocal(ctx);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}

			@Override
			public boolean onFailure(int statusCode, String errorInfo) {
				if (finalDialogProcess != null && finalDialogProcess.isShowing()) {
					finalDialogProcess.updateInfo("请重试！");
					postDelayed(new Runnable() {
						@Override
						public void run() {
							finalDialogProcess.dismiss();
						}
					}, 700);
				}
				// After the retry text is shown, failure handling continues in the base class with
				// the same status and message.
				return super.onFailure(statusCode, errorInfo);
			}
		});
	}

	/**
	 * The parameters are final because the anonymous handler captures them; entityName is used
	 * only in the analytics event.
	 */
	public void follow(final Context ctx, final Const.EntityType entityType, final long entityId,
			final String entityName, boolean isShowProgressDialog, final UiSafeHttpResponseHandler handler) {
		DialogProcessProgress dialogProcess = null;
		if (isShowProgressDialog) {
			dialogProcess = new DialogProcessProgress(ctx, R.style.dialogWaitting);
			dialogProcess.show();
			dialogProcess.updateInfo("添加关注...");
		}

		final DialogProcessProgress finalDialogProcess = dialogProcess;
		ReqPostFollows req = new ReqPostFollows();
		req.entityType = entityType;
		req.entityId = entityId;
		NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(ctx, handler) {
			@Override
			public boolean onSuccessJson(JsonElement response) {
				if (finalDialogProcess != null && finalDialogProcess.isShowing()) {
					finalDialogProcess.updateInfo(R.drawable.icon_pop_followed, "已关注");
					postDelayed(new Runnable() {
						@Override
						public void run() {
							finalDialogProcess.dismiss();
						}
					}, 700);
				}

				try {
					AccountService accountService = AccountService.getInstance();
					PreferService preferService = PreferService.getInstance();
					// Mirrors the unfollow path: counters rise by one, e.g. followStartup 2
					// becomes 3, and the ID is added and saved locally without a presence check.
					accountService.me.statistic.following =
							(Integer) (AccountService.getInstance().me.statistic.following + 1);
					if (entityType == Const.EntityType.Startup) {
						accountService.me.statistic.followStartup =
								(Integer) (AccountService.getInstance().me.statistic.followStartup + 1);
						preferService.followedStartupsIds.add(entityId);
						preferService.cacheMyPreferToLocal(ctx);
					} else if (entityType == Const.EntityType.User) {
						accountService.me.statistic.followUser =
								(Integer) (AccountService.getInstance().me.statistic.followUser + 1);
						preferService.followedInvestorIds.add(entityId);
						preferService.cacheMyPreferToLocal(ctx);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// These analytics calls sit outside the try, so they run even when the counter
				// updates failed. The info value is the ID and name joined by a dash: ID 42 with a
				// null name gives "42-null", because String.valueOf renders null as text.
				if (entityType == Const.EntityType.Startup) {
					Properties props = new Properties();
					String info = String.valueOf(entityId) + "-" + String.valueOf(entityName);
					props.put("startup_info", info);
					StatService.trackCustomKVEvent(ctx, "follow_startup", props);
				}
				else if (entityType == Const.EntityType.User) {
					Properties props = new Properties();
					String info = String.valueOf(entityId) + "-" + String.valueOf(entityName);
					props.put("user_info", info);
					StatService.trackCustomKVEvent(ctx, "follow_user", props);
				}

				return false;
			}

			@Override
			public boolean onFailure(int statusCode, String errorInfo) {
				if (finalDialogProcess != null && finalDialogProcess.isShowing()) {
					finalDialogProcess.updateInfo("请重试！");
					postDelayed(new Runnable() {
						@Override
						public void run() {
							finalDialogProcess.dismiss();
						}
					}, 700);
				}
				return super.onFailure(statusCode, errorInfo);
			}
		});
	}

	/**
	 * Passes userId, type and page straight through in a followings request to the caller's
	 * handler, with no dialog and no local state changes.
	 */
	public void loadUserFollows(Context ctx, long userId, Const.Followable type, int page,
			UiSafeHttpResponseHandler handler) {
		ReqGetFollowings req = new ReqGetFollowings();
		req.userId = userId;
		req.type = type;
		req.page = page;
		NetworkManager.startQuery(req, handler);
	}
}
