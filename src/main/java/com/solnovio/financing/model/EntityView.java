/*
 * Gson adapter for a polymorphic entity, which reads JSON into the concrete subtype named by its
 * model field and writes each subtype back as its own JSON tree. Startup, User and Tag must extend
 * EntityView, since both directions assign them to or test them as EntityView. Both directions
 * hand the real work to the shared GSONUtil Gson instance with the concrete class.
 */
package com.solnovio.financing.model;

import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EntityView {
	public static class JsonAdapter implements JsonDeserializer<EntityView>, JsonSerializer<EntityView> {

		@Override
		public EntityView deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Null or JSON-null input returns null before getAsJsonObject is called.
			if(json == null || json.isJsonNull()) return null;

			EntityView instence = null;

			JsonObject jsonObject = json.getAsJsonObject();
			// A missing or empty model leaves the result null; a model that names no EntityType
			// constant makes valueOf throw IllegalArgumentException.
			String model = jsonObject.has("model") ? jsonObject.get("model").getAsString() : null;

			if(model != null && model.length() > 0){
				Const.EntityType type = Const.EntityType.valueOf(model);
				// For example, model "User" parses the whole object as a User.
				if(type == Const.EntityType.Startup){
					instence = GSONUtil.getGsonInstence().fromJson(json, Startup.class);
				}else if(type == Const.EntityType.User){
					instence = GSONUtil.getGsonInstence().fromJson(json, User.class);
				}else if(type == Const.EntityType.Tag){
					instence = GSONUtil.getGsonInstence().fromJson(json, Tag.class);
				}
			}

			return instence;
		}

		@Override
		public JsonElement serialize(EntityView role, Type typeOfT, JsonSerializationContext context) {
			JsonElement json = null;
			// A null role, or one that is none of the three subtypes, serializes to null.
			if(role != null){
				if(role instanceof Startup){
					Startup startup = (Startup)role;
					json = GSONUtil.getGsonInstence().toJsonTree(startup);
				}else if(role instanceof User){
					User user = (User)role;
					json = GSONUtil.getGsonInstence().toJsonTree(user);
				}else if(role instanceof Tag){
					Tag tag = (Tag)role;
					json = GSONUtil.getGsonInstence().toJsonTree(tag);
				}
			}
			return json;
		}

	}
}
