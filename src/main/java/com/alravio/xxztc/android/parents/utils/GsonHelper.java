/*
 * Converts between JSON text and Java objects with Gson. json2Bean parses the string first and
 * needs its top level to be a JSON object, because getAsJsonObject throws for an array or
 * primitive; bean2Json serializes any object.
 */
package com.alravio.xxztc.android.parents.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GsonHelper {
	
	public static <T> T json2Bean(String jsonStr, Class<T> objClass) {
		
		JsonParser parser = new JsonParser();  
		JsonElement jsonElement = parser.parse(jsonStr);  
		JsonObject asJsonObject = jsonElement.getAsJsonObject();
		
		Gson gson = new Gson();
		T t = gson.fromJson(asJsonObject, objClass);
		return t;
	}
	
	public static String bean2Json(Object objClass) {
		Gson gson = new Gson();
        String json = gson.toJson(objClass);
        return json;
    }

}
