/*
 * A role in a startup held by a member entity, with a hand-written Gson deserializer. The adapter
 * reads each field explicitly and parses the nested startup with the shared GSONUtil instance. It
 * picks the member's concrete class from the member's model field.
 */
package com.solnovio.financing.model;

import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class Role {
	public Long id;
    public Startup startup;

    public Const.RoleType role;
    public String title;
    public String desc;

	public Long started;
	public Long ended;

    public boolean current;
    public Const.Audit audit; 		    // 公司管理员 / CEO 审核身份加入

	public Const.Audit memberAudit;	    // 用户审核公司管理员邀请加入
	public EntityView member;			// 其它角色实体

	public static class RoleJsonAdapter implements JsonDeserializer<Role> {

		@Override
		public Role deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			if(json == null || json.isJsonNull()) return null;

			Role role = null;

			JsonObject jsonObject = json.getAsJsonObject();
			// The adapter never reads desc, so desc stays null.
			role = new Role();

			// Both id and role must be present: JsonObject.get returns null for a missing key, and
			// the next call then throws NullPointerException.
			role.id = jsonObject.get("id").getAsLong();
			// For startup, title, started and ended, a missing key and an explicit JSON null both
			// leave the field null.
			JsonObject jsonStartup = jsonObject.has("startup") && !jsonObject.get("startup").isJsonNull() ? jsonObject.getAsJsonObject("startup") : null;
			if(jsonStartup != null && jsonStartup.isJsonNull() == false){
				role.startup = GSONUtil.getGsonInstence().fromJson(jsonStartup, Startup.class);
			}

            // valueOf needs the exact constant name, for example "CoFounder"; any other text
            // throws IllegalArgumentException.
            role.role = Const.RoleType.valueOf(jsonObject.get("role").getAsString());
			role.title = jsonObject.has("title") && !jsonObject.get("title").isJsonNull() ? jsonObject.get("title").getAsString() : null;

            role.started = jsonObject.has("started") && !jsonObject.get("started").isJsonNull() ? jsonObject.get("started").getAsLong() : null;
            role.ended = jsonObject.has("ended") && !jsonObject.get("ended").isJsonNull() ? jsonObject.get("ended").getAsLong() : null;
			// current falls back to false only when the key is absent.
			role.current = jsonObject.has("current") ? jsonObject.get("current").getAsBoolean() : false;

			// audit and memberAudit stay null when absent; a present value must name an Audit
			// constant.
			role.audit = jsonObject.has("audit") ? Const.Audit.valueOf(jsonObject.get("audit").getAsString()) : null;
			role.memberAudit = jsonObject.has("memberAudit") ? Const.Audit.valueOf(jsonObject.get("memberAudit").getAsString()) : null;

			JsonObject jsonMember = jsonObject.has("member") && !jsonObject.get("member").isJsonNull() ? jsonObject.getAsJsonObject("member") : null;
			if(jsonMember != null && jsonMember.isJsonNull() == false){
				// The member object must carry model. Startup and User are mapped, but Tag, though
				// it is an EntityType, leaves member null.
				Const.EntityType type = Const.EntityType.valueOf(jsonMember.get("model").getAsString());
				if(type == Const.EntityType.Startup){
					role.member = GSONUtil.getGsonInstence().fromJson(jsonMember, Startup.class);
				}else if(type == Const.EntityType.User){
					role.member = GSONUtil.getGsonInstence().fromJson(jsonMember, User.class);
				}
			}

			return role;
		}

	}

}
