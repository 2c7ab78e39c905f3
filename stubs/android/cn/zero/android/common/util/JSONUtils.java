// Stand-in for cn.zero's JSONUtils: JSON objects / arrays of objects as ordered maps of strings (nested JSON kept as its text).
package cn.zero.android.common.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONUtils {

    /** The object's fields in order; strings as they are, numbers as written, JSON null as "null", objects and arrays as their JSON text. Bad input gives an empty map. */
    public static Map<String, String> parseKeyAndValueToMap(String json) {
        JsonElement element = parse(json);
        return element != null && element.isJsonObject() ? toMap(element.getAsJsonObject()) : new LinkedHashMap<String, String>();
    }

    /** Each object of the array as parseKeyAndValueToMap gives it (other elements give empty maps). Bad input gives an empty list. */
    public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String jsonArray) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        JsonElement element = parse(jsonArray);
        if (element != null && element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                list.add(item.isJsonObject() ? toMap(item.getAsJsonObject()) : new LinkedHashMap<String, String>());
            }
        }
        return list;
    }

    private static JsonElement parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> toMap(JsonObject object) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
