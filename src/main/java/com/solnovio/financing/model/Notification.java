/*
 * An ORMLite notification row that keeps its nested user, startup and props as JSON text columns.
 * beforeSave encodes those objects and copies their ids, and afterQuery decodes them again.
 * Callers must run beforeSave before they persist a row and afterQuery after they load one. The
 * owner field is not a column.
 */
package com.solnovio.financing.model;

import android.text.TextUtils;

import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 系统的通知消息数据
 */
@DatabaseTable(tableName = "notification")
public class Notification {
	@DatabaseField(defaultValue = "false") public boolean hidden;
	@DatabaseField public String type;			// 通知消息的类型
	@DatabaseField(id = true) public Long id;
	@DatabaseField public String relId;
	@DatabaseField public String title;			// 通知消息的标题
	@DatabaseField public String message;		// 通知消息的内容
	@DatabaseField public String result;
	@DatabaseField public Long time;			// 通知消息的时间(毫秒)

	@DatabaseField public String jsonUser;
	@DatabaseField public String jsonStartup;
	@DatabaseField public Long userId;
	@DatabaseField public Long startupId;

	@DatabaseField public String jsonProps;
	/**
	 * Not a column; it is stored through jsonProps.
	 */
	public List<KeyValuePair> props;

	// 标识被点开的通知
	@DatabaseField public Boolean read;	

	public User owner;
	public User user;
	public Startup startup;

	public static class KeyValuePair {
		public String label;
		public String value;
	}

	public void beforeSave(){
		// A null startup or user leaves its earlier JSON and id columns unchanged instead of
		// clearing them.
		if(startup != null){
			jsonStartup = GSONUtil.getGsonInstence().toJson(startup);
			startupId = startup.id;
		}
		if(user != null){
			jsonUser = GSONUtil.getGsonInstence().toJson(user);
			userId = user.id;
		}
		// An empty props list also leaves jsonProps unchanged, so a later afterQuery restores the
		// earlier list.
		if(props != null && props.size() > 0){
			jsonProps = GSONUtil.getGsonInstence().toJson(props);
		}
	}

	public void afterQuery(){
		if(!TextUtils.isEmpty(jsonStartup)){
			startup = GSONUtil.getGsonInstence().fromJson(jsonStartup, Startup.class);
		}
		if(!TextUtils.isEmpty(jsonUser)){
			user = GSONUtil.getGsonInstence().fromJson(jsonUser, User.class);
		}
		if(!TextUtils.isEmpty(jsonProps)){
			// The TypeToken supplies the generic List<KeyValuePair> type, which a plain class
			// literal would erase.
			props = GSONUtil.getGsonInstence().fromJson(jsonProps, new TypeToken<List<KeyValuePair>>(){}.getType());
		}
	}
}
