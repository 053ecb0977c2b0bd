/*
 * Turns the server's JSON reply text into string maps: one for the top-level fields, one for the
 * fields of the "data" object, and one map per object row of the "list" array. toMap flattens
 * every value to text, so callers read numbers, booleans and nested JSON all as strings.
 */
package com.ws.app.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A server answer: {"status":1,"msg":"…","data":{…},"list":[{…},…]}, every value as a string.
 */
public class Httpbackdata {
    private final HashMap<String, String> answer;
    private final HashMap<String, String> dataMap;
    private final ArrayList<HashMap<String, String>> dataListArray = new ArrayList<HashMap<String, String>>();

    /**
     * @throws RuntimeException when the text is not a JSON object
     */
    public Httpbackdata(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        answer = toMap(root);
        // A missing or non-object "data" (an array, a string, null) gives an empty map, so
        // getDataMap never returns null.
        dataMap = root.has("data") && root.get("data").isJsonObject()
                ? toMap(root.getAsJsonObject("data")) : new HashMap<String, String>();
        if (root.has("list") && root.get("list").isJsonArray()) {
            for (JsonElement row : root.getAsJsonArray("list")) {
                // Rows that are not objects, such as a bare number, are skipped, so indexes in
                // getDataListArray need not match the JSON array's.
                if (row.isJsonObject()) {
                    dataListArray.add(toMap(row.getAsJsonObject()));
                }
            }
        }
    }

    private static HashMap<String, String> toMap(JsonObject o) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            // JSON null becomes "", a primitive becomes its text (1 becomes "1", true becomes
            // "true"), and a nested object or array becomes its JSON text.
            map.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return map;
    }

    public boolean isSuccess() {
        // A numeric 1 and a string "1" both become "1" in toMap, so either form counts as success;
        // a missing status is failure.
        return "1".equals(answer.get("status"));
    }

    public String getMsg() {
        String msg = answer.get("msg");
        return msg == null ? "" : msg;
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }

    public ArrayList<HashMap<String, String>> getDataListArray() {
        return dataListArray;
    }

    /**
     * The value in {@code data}, else the answer's own field of that name (such as msg), else "".
     */
    public String getDataMapValueByKey(String key) {
        // A key in data hides the top-level key of the same name. For {"msg":"ok","data":{}},
        // asking for msg returns "ok". Missing values and JSON-null values both come back as "".
        String v = dataMap.get(key);
        if (v == null) {
            v = answer.get(key);
        }
        return v == null ? "" : v;
    }
}
