/*
 * Wraps an org.json object behind this package's types: each getter rethrows org.json failures as
 * JSONException, and get, opt, getJSONObject and getJSONArray return nested containers as this
 * package's wrappers. wrap and unwrap are the package-private bridge JSONArray also uses. wrap
 * turns org.json containers into wrappers on the way out, and unwrap turns wrappers back into
 * their backing values on the way in.
 */
package com.jalrarix.core.json;

import java.util.Iterator;

/**
 * JSON object backed by Android's org.json. Nested objects and arrays come back as this
 * package's types; getString on a nested object or array gives its JSON text.
 */
public class JSONObject {

    /** The JSON null value, as found by get(String) for a key holding null. */
    public static final Object NULL = org.json.JSONObject.NULL;

    /**
     * Shared with any wrapper made by the package constructor, never replaced.
     */
    private final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String source) throws JSONException {
        // Null text is refused here with its own message rather than being handed to the parser.
        if (source == null) {
            throw new JSONException("JSON text is null");
        }
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    /**
     * Keeps the given object itself, so getJSONObject results edit the parent in place.
     */
    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    org.json.JSONObject unwrap() {
        return json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public boolean isNull(String key) {
        // org.json gives true both for a missing key and for a key holding JSON null.
        return json.isNull(key);
    }

    public int length() {
        return json.length();
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    /**
     * The value under key: a String, Number, Boolean, JSONObject, JSONArray or NULL.
     */
    public Object get(String key) throws JSONException {
        try {
            return wrap(json.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public Object opt(String key) {
        // A missing key gives null rather than an exception.
        return wrap(json.opt(key));
    }

    public String getString(String key) throws JSONException {
        try {
            // org.json coerces non-string values to text, so a number 5 comes back as "5".
            return json.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public String optString(String key) {
        // A missing key gives an empty string instead of throwing.
        return json.optString(key);
    }

    public int getInt(String key) throws JSONException {
        try {
            // org.json accepts numeric strings and truncates fractions, so "12" gives 12 and 3.9
            // gives 3.
            return json.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public long getLong(String key) throws JSONException {
        try {
            return json.getLong(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public double getDouble(String key) throws JSONException {
        try {
            return json.getDouble(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public boolean getBoolean(String key) throws JSONException {
        try {
            return json.getBoolean(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        try {
            // The result wraps the nested object without copying, so puts through it change this
            // object.
            return new JSONObject(json.getJSONObject(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        try {
            return new JSONArray(json.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    /**
     * Stores value under key. Values may be String, Number, Boolean, JSONObject, JSONArray or
     * NULL; null removes the key.
     */
    public JSONObject put(String key, Object value) throws JSONException {
        try {
            // org.json rejects NaN and infinite doubles, which surfaces here as JSONException.
            json.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
        return this;
    }

    /**
     * The JSON text of this object.
     */
    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Each call makes a fresh wrapper around the same backing container; other values pass through
     * unchanged.
     */
    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    /**
     * Inverse of wrap, so a wrapper stored in a container is kept as its org.json value.
     */
    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).unwrap();
        }
        return value;
    }
}
