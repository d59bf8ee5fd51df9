/*
 * Writes chat rows directly into an existing per-user SQLite store under the app's files
 * directory, in the RCT_CONVERSATION and RCT_MESSAGE tables. One shared instance caches a single
 * open handle. getWritableDatabase rebuilds the path from the signed-in userId on each call,
 * closes the handle when that path changes, and returns null when the file is absent, so each
 * insert method then skips its write. The intro and hello helpers call insertConversation first,
 * so a conversation row exists for the target before the message row is added.
 */
package com.solnovio.financing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.RequestMsgBody;
import com.solnovio.financing.im.model.message.msgbody.VoiceMsgBody;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.Log;
import com.google.gson.JsonObject;

import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class RongIMDbHelper {

	/**
	 * Last path built by getWritableDatabase; it is compared on every call to detect that a
	 * different user is signed in.
	 */
	private String path;
	/**
	 * Cached open handle for path; null until the first successful open, and null again after
	 * close().
	 */
	private SQLiteDatabase mDatabase;

	private static RongIMDbHelper rongIMDbHelper;

	private RongIMDbHelper() {

	}

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static RongIMDbHelper getInstance() {
		if (rongIMDbHelper == null) {
			rongIMDbHelper = new RongIMDbHelper();
		}

		return rongIMDbHelper;
	}

	/**
	 * 打开数据库
	 * 
	 * @return 数据库文件不存在时返回 null
	 */
	SQLiteDatabase getWritableDatabase() {
		String modelname = "RONG_APP_KEY";
		
		// The path is built on every call from the userId of whoever is signed in now,
		// e.g. files/RONG_APP_KEY/42/storage. When it changes, the old handle is closed.
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(SolnoVioApplication.getInstance().getFilesDir()).append(File.separator) 
		.append(modelname).append(File.separator) 
		.append(AccountService.getInstance().userId) 
		.append(File.separator).append("storage");
		
		String currentPath = pathBuilder.toString();
		if (!currentPath.equals(path)) {
			close();
			path = currentPath;
		}
		// Reuse the cached handle while the path is unchanged.
		if (mDatabase != null) {
			return mDatabase;
		}
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File dbFile = new File(path);
		// The file is never created here; if the store does not exist yet, callers get null and
		// write nothing.
		if (!dbFile.exists()) {
			return null;
		}
		// Opened read-write without a create flag; the handle stays in mDatabase until close() or
		// a path change.
		mDatabase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);

		return mDatabase;
	}
	/**
	 * Used both as message_direction and as category_id values; "1" here matches the literal "1"
	 * used for category_id in insertMessage.
	 */
	public static String MESSAGE_SEND = "0";
	public static String MESSAGE_RECEIVE = "1";

	/**
	 * Adds a conversation row for targetId only when none exists, so repeated calls for the same
	 * target leave one row, with the current time as last_time.
	 */
	public void insertConversation(String targetId) {

		ContentValues values = new ContentValues();
		
		values.put("target_id", targetId);
		values.put("category_id", MESSAGE_RECEIVE);
		values.put("is_top", "0");
		values.put("last_time", System.currentTimeMillis());
		values.put("extra_column1", "0");
		values.put("extra_column2", "0");
		values.put("extra_column2", "0");

		if (getWritableDatabase() != null) {

			Cursor cursor = getWritableDatabase().query("RCT_CONVERSATION",
					new String[] { "target_id" }, "target_id=?",
					new String[] { String.valueOf(targetId) }, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.close();
			} else {
				cursor.close();
				// The cursor is closed in both branches before any insert, so no query cursor
				// stays open.
				getWritableDatabase().insert("RCT_CONVERSATION", null, values);
			}
		}
	}

	/**
	 * Adds a pinned conversation (is_top "1") with target_id 0; unlike insertConversation, it does
	 * not check for an existing row first.
	 */
	public void insertNotifacationConversation() {

		ContentValues values = new ContentValues();
		
		values.put("target_id", 0);
		values.put("category_id", MESSAGE_RECEIVE);
		values.put("is_top", "1");
		values.put("last_time", System.currentTimeMillis());
		values.put("extra_column1", "0");
		values.put("extra_column2", "0");
		values.put("extra_column2", "0");

		if (getWritableDatabase() != null) {
			getWritableDatabase().insert("RCT_CONVERSATION", null, values);
		}
	}

	
	/**
	 * 他人自己发的消息提示
	 * @param chatModel
	 * @param senderId
	 * @param targetId
	 * @param direction
	 * @param content
	 * @param noti
	 */
	public void insertMessage(ChatModel chatModel, String senderId,
			String targetId, String direction, String content, String noti) {
		// Maps contentType to the stored class name: "text", "audio/caf" and "image/png" have
		// fixed names, and any other type gets an "evc:" prefix, e.g. "request/hello" becomes
		// "evc:request/hello". contentType must be non-null, since equals is called on it.
		String clazz_name = null;
		if (chatModel.contentType.equals("text"))
			clazz_name = "RC:TxtMsg";
		else if(chatModel.contentType.equals("audio/caf"))
			clazz_name = "evc:audio/caf";
		else if(chatModel.contentType.equals("image/png"))
				clazz_name = "RC:ImgMsg";
		else
			clazz_name = "evc:" + chatModel.contentType;
		
		ContentValues values = new ContentValues();
		
		values.put("target_id", targetId);
		values.put("category_id", "1");
		values.put("message_direction", direction);
		
		// Voice messages use a three-level read_status: 2 once listened to, 1 if only marked read,
		// 0 otherwise. extra_column1 is 1 for either of the first two.
		if(chatModel.contentType.equals("audio/caf") && chatModel.message.getMsgBody() instanceof VoiceMsgBody) {
				if(((VoiceMsgBody)chatModel.message.getMsgBody()).hasListen) {
					Log.i("------------------read_status:", "1");
					values.put("read_status", 2);
					values.put("extra_column1", 1);
				}
				else {
					if(chatModel.hasRead) {
						Log.i("------------------read_status:", "1");
						values.put("read_status", 1);
						values.put("extra_column1", 1);
					}
					else {
						Log.i("------------------read_status:", "0");
						values.put("read_status", 0);
						values.put("extra_column1", 0);
					}
				}
		}
		else {
			// Every other type stores read_status and extra_column1 as the string "1" or "0",
			// taken from hasRead.
			Log.i("------------------read_status:", chatModel.hasRead ? "1" : "0");
			values.put("read_status",  chatModel.hasRead ? "1" : "0");
			values.put("extra_column1", chatModel.hasRead ? "1" : "0");
		}
		values.put("receive_time", chatModel.date);
		values.put("send_time", chatModel.date);
		// extra_content is set to 1 only for request bodies whose result is non-empty; otherwise
		// the column is left out of the row.
		if (chatModel.message.getMsgBody() instanceof RequestMsgBody) {
			if (!TextUtils.isEmpty(((RequestMsgBody) chatModel.message
					.getMsgBody()).result)) {
				values.put("extra_content", 1);
			}
		}

		values.put("clazz_name", clazz_name);
		values.put("content", content);
		values.put("send_status", "50");
		values.put("sender_id", senderId);
		values.put("extra_column2", "0");
		values.put("extra_column3", "0");
		if (getWritableDatabase() != null) {
			getWritableDatabase().insert("RCT_MESSAGE", null, values);
			// Request/refer and request/hello messages also get an info-notification row. It is
			// built by reusing values, so target, sender and the other columns carry over from the
			// message row.
			if (chatModel.contentType.equals("request/refer") || chatModel.contentType.equals("request/hello")) {
				InformationNotificationMessage msg = null;
				String myID = String.valueOf(AccountService.getInstance().userId);
				if (chatModel.contentType.equals("request/refer")) {
					// A referral gets a notice only when someone else sent it. A null noti returns
					// early, after the main row is already stored, and referrals sent by the
					// current user get no notice.
					if (!senderId.equals(myID)) {
						// 被引荐
						if(noti == null) return;
						msg = new InformationNotificationMessage(noti);
					}
				} else {
					// For hello requests, the notice text depends on whether the current user sent
					// or received the request.
					if (senderId.equals(myID)) {
						msg = new InformationNotificationMessage("发起了约谈");
					} else {
						msg = new InformationNotificationMessage("收到了约谈");
					}
				}
				if(msg != null) {
					values.put("clazz_name", "RC:InfoNtf");
					values.put("message_direction", "1");
					values.put("read_status", 1);
					// Both times are one less than the message's date, so the notice sorts just
					// before the message it announces.
					values.put("send_time", chatModel.date - 1);
					values.put("receive_time", chatModel.date - 1);
					// If the encoded bytes cannot be converted, content keeps the original message
					// content and the row is still inserted.
					try {
						values.put("content", new String(msg.encode(), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					getWritableDatabase().insert("RCT_MESSAGE", null, values);
				}
			}
			
		}
	}
	
	/**
	 * Inserts one unread, received link-card message whose sender and target are the fixed id 189,
	 * with a JSON card as content; no conversation row is added here.
	 */
	public void secretaryWelcomeFounder() {
		String json = "{\"title\":\"Hi,创业者看过来:\",\"desc\":\"云帆为你提供了一系列的创业资源，覆盖了整个项目从开发到运营、推广的方方面面，点击下面的图片就可以直接申请。\\n有任何疑问可以随时发消息给我。\",\"thumb\":\"assets://image/img_cyzy.png\",\"url\":\"http://www.company.example/topic/resource.html\",\"subtitle\":\"创业资源免费获取\",\"subdesc\":\"查看详情\"}";
		ContentValues values = new ContentValues();
		
		long id = 189;
		values.put("target_id", String.valueOf(id));
		values.put("category_id", "1");
		values.put("message_direction", MESSAGE_RECEIVE);
		
		values.put("read_status", "0");
		values.put("receive_time", System.currentTimeMillis());
		values.put("send_time", System.currentTimeMillis());
		
		values.put("clazz_name", "evc:elink");
		values.put("content", json);
		values.put("send_status", "50");
		values.put("sender_id", String.valueOf(id));
		values.put("extra_column1", "1");
		values.put("extra_column2", "0");
		values.put("extra_column3", "0");

		if (getWritableDatabase() != null) {
			getWritableDatabase().insert("RCT_MESSAGE", null, values);
		}

	}
	
	/**
	 * Ensures a conversation for targetId exists, then stores a read, outgoing message whose
	 * content is a JSON object with title and desc and whose class name comes from the caller.
	 */
	public void insertIntroOrHelloMessage(String targetId, String senderId, String title, String desc, String clazzName) {
		insertConversation(targetId);
		
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("title", title);
		jsonObject.addProperty("desc", desc);
		
		ContentValues values = new ContentValues();
		
		values.put("target_id", targetId);
		values.put("category_id", MESSAGE_RECEIVE);
		values.put("message_direction", MESSAGE_SEND);
		
		values.put("read_status", "1");
		values.put("receive_time", System.currentTimeMillis());
		values.put("send_time", System.currentTimeMillis());
		
		values.put("clazz_name", clazzName);
		values.put("content", jsonObject.toString());
		values.put("send_status", "30");
		values.put("sender_id", senderId);
		values.put("extra_column1", "1");
		values.put("extra_column2", "0");
		values.put("extra_column3", "0");

		if (getWritableDatabase() != null) {
			getWritableDatabase().insert("RCT_MESSAGE", null, values);
		}
	}
	
	
	
	/**
	 * Works like insertIntroOrHelloMessage, but with a fixed class name and with reqId, actTitle
	 * and result added to the JSON content; here the JSON is built before the conversation check.
	 */
	public void insertIntroProjectMessage(String targetId, String senderId, String title, String desc, String reqId, String actTitle, String result) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("title", title);
		jsonObject.addProperty("desc", desc);
		jsonObject.addProperty("reqId", reqId);
		jsonObject.addProperty("actTitle", actTitle);
		jsonObject.addProperty("result", result);
		
		insertConversation(targetId);
		
		ContentValues values = new ContentValues();
		
		values.put("target_id", targetId);
		values.put("category_id", MESSAGE_RECEIVE);
		values.put("message_direction", MESSAGE_SEND);
		
		values.put("read_status", "1");
		values.put("receive_time", System.currentTimeMillis());
		values.put("send_time", System.currentTimeMillis());
		
		values.put("clazz_name", "evc:request/intro");
		values.put("content", jsonObject.toString());
		values.put("send_status", "30");
		values.put("sender_id", senderId);
		values.put("extra_column1", "1");
		values.put("extra_column2", "0");
		values.put("extra_column3", "0");

		if (getWritableDatabase() != null) {
			getWritableDatabase().insert("RCT_MESSAGE", null, values);
		}
	}
	


	/**
	 * Closes and drops the cached handle, so the next getWritableDatabase call reopens from the
	 * current path; does nothing when no handle is open.
	 */
	public void close() {
		
		if(mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}
}
