/*
 * Moves network callbacks from any thread onto the main thread and chains them through optional
 * child handlers. Each trig* method packs its event into a Message on this Handler. handleMessage
 * then calls the matching on* hook. When that hook returns false and childHandler is set,
 * handleMessage re-posts the same event through the child's trig* method, so events flow down the
 * chain until a handler claims them. Once cancelTask sets the cancel flag, every later message is
 * dropped. A failure with status 20104 also resets the signed-in account and restarts the app.
 */
package com.solnovio.financing.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solnovio.financing.net.response.Response;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.Log;

public abstract class UiSafeHttpResponseHandler extends Handler implements
		IHttpResponseHandler {

	// 子handler，未处理的结果交给它继续处理
	public UiSafeHttpResponseHandler childHandler;
	/**
	 * Set only by cancelTask, and nothing here resets it, so a cancelled handler stays silent for
	 * good.
	 */
	private boolean isCanceled = false;
	/**
	 * These are the message codes that handleMessage switches on, one for each event type.
	 */
	private static final int ON_START = 1;
	private static final int ON_SUCCESS = 2;
	private static final int ON_FAILURE = 3;
	private static final int ON_PROGRESS = 4;
	private boolean hasTrigOnStart = false;
	public Context context;

	@Override
	public Context getContext() {
		return context;
	}

	// 请求响应
	private Response response; 

	public UiSafeHttpResponseHandler(Context context) {
		// Binding to the context's main looper is what makes every on* hook run on the UI thread,
		// whichever thread calls trig*.
		super(context.getMainLooper());
		this.context = context;
	}
	public UiSafeHttpResponseHandler(Context context, UiSafeHttpResponseHandler childHandler) {
		super(context.getMainLooper());
		this.context = context;
		this.childHandler = childHandler;
	}

	@Override
	public void cancelTask() {
		// The flag is set before the failure is queued, so handleMessage drops this -10 message
		// along with any other pending events.
		isCanceled = true;
		this.trigFailure(-10, "已取消");
	}

	@Override
	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void setResponse(Response response) {
		this.response = response;
	}

	@Override
	public Response getResponse() {
		return response;
	}

	@Override
	public void trigStart() {
		if (!hasTrigOnStart){
			this.sendEmptyMessage(ON_START);
		}
	}

	/**
	 * 参数，返回的数据
	 */
	@Override
	public void trigSuccess(final byte[] resBody) {
		// The byte array is stored by reference in msg.obj and is not copied.
		Message msg = this.obtainMessage(ON_SUCCESS);
		msg.obj = resBody;
		this.sendMessage(msg);
	}

	/**
	 * 参数：失败代码，失败信息
	 */
	@Override
	public void trigFailure(final int statusCode, final String errorInfo) {
		// The message is posted before the expiry check, so the failure still reaches the hooks
		// when the account is reset below.
		Message msg = this.obtainMessage(ON_FAILURE);
		msg.arg1 = statusCode;
		msg.obj = errorInfo;
		this.sendMessage(msg);

		// Status 20104 is handled as an expired token. Only when the account is currently authed
		// is the user told, the account data cleared and the app restarted. This runs on the
		// calling thread, not through the message queue.
		if (statusCode == 20104) { // token已经过期了
			Log.d("//", ">>>>>>>>>>>>>>>>>>> application statusCode:" + statusCode);

			AccountService accountService = AccountService.getInstance();
			if (accountService.isAuthed()) {
				// 提示用户当前登陆已经失效
				accountService.showLoginExpiredToask(context);
				accountService.resetAccountInfo(context);
			accountService.restartApp(context);
			}
		}
	}

	/**
	 * 参数： progress，total
	 */
	@Override
	public void trigProgress(final Long progress, final Long total,
			final byte[] data) {
		Message msg = this.obtainMessage(ON_PROGRESS);
		// Data is added as a third element only when it is present. handleMessage uses the array
		// length to tell the two forms apart.
		if (data != null) {
			Object[] params = { progress, total, data };
			msg.obj = params;
		} else {
			Object[] params = { progress, total };
			msg.obj = params;
		}
		this.sendMessage(msg);
	}

	@Override
	public boolean onStart() {
		// The default delegates straight to the child's onStart on the current thread, without
		// posting a message.
		return (childHandler != null) ? childHandler.onStart() :false;
	}

	@Override
	public boolean onFailure(int statusCode, String errorInfo) {
		// These defaults return false, so unhandled failures and progress events fall through to
		// the child handler.
		return false;
	}

	@Override
	public abstract boolean onSuccess(byte[] resBody);

	@Override
	public boolean onProgress(long progress, long total) {
		return false;
	}

	@Override
	public boolean onProcessData(byte[] data) {
		return false;
	}

	@Override
	public void handleMessage(Message msg) {
		// Checked when each message is handled, so events queued before cancellation are dropped
		// as well.
		if (isCanceled()) {
			return;
		}

		// 注意！childHandler可以在业务继承的时候指定，也可动态指定
		switch (msg.what) {
		case ON_START:
			if (!onStart() && childHandler != null) {
				childHandler.trigStart();
			}
			break;
		case ON_SUCCESS:
			byte[] resBody = (byte[]) msg.obj;
			if (!onSuccess(resBody) && childHandler != null) {
				childHandler.trigSuccess(resBody);
			}
			break;
		case ON_FAILURE:
			int statusCode = msg.arg1;
			String errorInfo = (String) msg.obj;
			if (!onFailure(statusCode, errorInfo) && childHandler != null) {
				childHandler.trigFailure(statusCode, errorInfo);
			}
			break;
		case ON_PROGRESS:
			if (msg.obj != null && msg.obj instanceof Object[]) {
				Object[] p = (Object[]) msg.obj;
				long progress = (Long) p[0];
				long total = (Long) p[1];
				byte[] data = null;
				// onProgress is called first. onProcessData's return value is ignored, so only
				// onProgress decides whether the child gets the event.
				boolean r = onProgress(progress, total);
				if (p.length == 3) {
					data = (byte[]) p[2];
					data = (byte[]) data;
					onProcessData(data);
				}
				// The child receives the same progress and total, with data null when none was
				// sent.
				if (!r && childHandler != null) {
					childHandler.trigProgress(progress, total, data);
				}
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

}
