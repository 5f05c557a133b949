/*
 * Wraps Gson conversions and org.json field reads so callers get a fallback instead of an
 * exception. The Gson methods return null or an empty string on blank input, a null object or any
 * conversion error, printing the stack trace. The JSONObject helpers treat a missing key and an
 * explicit JSON null alike and fall back to false, 0 or an empty string.
 */
package com.dramerix.camadvisor.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static <T> T fromJson(String jsonData, Class<T> reponseClass) {
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonData, reponseClass);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Takes a Type, such as one built with Gson's TypeToken, so generic targets like lists keep
     * their element type.
     */
    public static <T> T fromJsonType(String strRsp, Type reponseType) {
        if (!TextUtils.isEmpty(strRsp)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(strRsp, reponseType);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static  <T> String toJson(T object) {
        if (object != null) {
            try {
                Gson gson = new Gson();
                return gson.toJson(object);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Serialises by sourceClass instead of the object's runtime class, so fields present only on a
     * subclass are left out.
     */
    public static <T> String toJsonWithType(T object, Class<T> sourceClass) {
        if (object != null) {
            try {
                Gson gson = new Gson();
                return gson.toJson(object, sourceClass);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    public static boolean hasNonNull(JSONObject jsonObject, String label) {
        return jsonObject.has(label) && !jsonObject.isNull(label);
    }

    public static boolean getBooleanOr(JSONObject jsonObject, String label, boolean defaultValue) throws JSONException {
        return jsonObject.has(label) && !jsonObject.isNull(label) ? jsonObject.getBoolean(label) : defaultValue;
    }

    /**
     * Present values are coerced by org.json, e.g. the string "12" gives 12 and 3.9 gives 3; a
     * value that cannot be read as a number still throws JSONException.
     */
    public static int getIntOr(JSONObject json, String label) throws JSONException {
        return json.has(label) && !json.isNull(label) ? json.getInt(label) : 0;
    }

    public static String getStringOr(JSONObject json, String label) throws JSONException {
        return json.has(label) && !json.isNull(label) ? json.getString(label) : "";
    }
}
