/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a key/value object; getters convert between number, boolean and text; toString() is its JSON. */
package com.accloud.service;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ACObject implements Serializable {
    private final LinkedHashMap<String, Object> data = new LinkedHashMap<>();

    public void put(String key, Object value) { data.put(key, value); }

    public boolean contains(String key) { return data.containsKey(key); }

    /** The live content, for the stand-in itself (lists and maps for nested replies). */
    public Map<String, Object> map() { return data; }

    public int getInt(String key) { return (int) getLong(key); }

    public long getLong(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).longValue() : (long) num(v);
    }

    public float getFloat(String key) { return (float) num(data.get(key)); }

    public boolean getBoolean(String key) {
        Object v = data.get(key);
        if (v instanceof Boolean) return (Boolean) v;
        return v instanceof Number ? ((Number) v).doubleValue() != 0 : v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public String getString(String key) {
        Object v = data.get(key);
        if (v == null) return null;
        return v instanceof String || v instanceof Number || v instanceof Boolean ? v.toString() : new Gson().toJson(v);
    }

    private static double num(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() { return new Gson().toJson(data); }
}
