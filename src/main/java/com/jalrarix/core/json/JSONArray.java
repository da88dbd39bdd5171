/*
 * Wraps an org.json array so callers work only with this package's JSONObject, JSONArray and
 * JSONException. Reads pass values through JSONObject.wrap, so nested org.json containers come
 * back as this package's types. put passes values through JSONObject.unwrap. Every org.json
 * failure is rethrown as JSONException with the same message and cause. The Collection constructor
 * converts each element with toJSONValue, which recurses through nested collections, arrays, maps
 * and getter-bearing objects.
 */
package com.jalrarix.core.json;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON array backed by Android's org.json. Built from a Collection it turns each element into
 * JSON the way json.org does: plain values stay as they are, maps become objects, collections and
 * arrays become arrays, and other objects become objects of their public getters (getPath() gives
 * the key "path").
 */
public class JSONArray {

    /**
     * Not final because remove swaps in a rebuilt array.
     */
    private org.json.JSONArray array;

    public JSONArray() {
        array = new org.json.JSONArray();
    }

    public JSONArray(String source) throws JSONException {
        // Null text is refused here with its own message rather than being handed to the parser.
        if (source == null) {
            throw new JSONException("JSON text is null");
        }
        try {
            array = new org.json.JSONArray(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public JSONArray(Collection<?> collection) {
        array = new org.json.JSONArray();
        // A null collection gives an empty array rather than an error.
        if (collection != null) {
            for (Object o : collection) {
                array.put(toJSONValue(o));
            }
        }
    }

    /**
     * Keeps the given array itself, not a copy, so changes through either object show in both.
     */
    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    org.json.JSONArray unwrap() {
        return array;
    }

    public int length() {
        return array.length();
    }

    /**
     * The value at index: a String, Number, Boolean, JSONObject, JSONArray or JSONObject.NULL.
     */
    public Object get(int index) throws JSONException {
        try {
            // wrap turns a nested org.json object or array into a new wrapper around the same
            // backing value.
            return JSONObject.wrap(array.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public String getString(int index) throws JSONException {
        try {
            return array.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(array.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public JSONArray put(Object value) {
        // A JSONObject or JSONArray of this package is stored as its backing org.json value; any
        // other value goes in as given.
        array.put(JSONObject.unwrap(value));
        return this;
    }

    /**
     * Removes and returns the value at index, or null when index is out of range.
     */
    public Object remove(int index) {
        if (index < 0 || index >= array.length()) {
            return null;
        }
        // Copies every other element in order into a fresh array, so later elements shift down by
        // one: removing index 1 from [a,b,c] leaves [a,c] and returns b.
        org.json.JSONArray rest = new org.json.JSONArray();
        Object removed = null;
        for (int i = 0; i < array.length(); i++) {
            if (i == index) {
                removed = array.opt(i);
            } else {
                rest.put(array.opt(i));
            }
        }
        array = rest;
        // A removed nested object or array comes back as this package's type.
        return JSONObject.wrap(removed);
    }

    /**
     * The JSON text of this array.
     */
    @Override
    public String toString() {
        return array.toString();
    }

    private static Object toJSONValue(Object o) {
        // Null becomes JSON null so the element keeps its slot in the array.
        if (o == null) {
            return org.json.JSONObject.NULL;
        }
        if (o instanceof JSONObject || o instanceof JSONArray) {
            return JSONObject.unwrap(o);
        }
        if (o instanceof String || o instanceof Number || o instanceof Boolean
                || o instanceof org.json.JSONObject || o instanceof org.json.JSONArray
                || o == org.json.JSONObject.NULL) {
            return o;
        }
        // Characters and enum constants become their text, so 'x' is stored as "x".
        if (o instanceof Character || o instanceof Enum) {
            return o.toString();
        }
        if (o instanceof Collection) {
            return new JSONArray((Collection<?>) o).array;
        }
        // Handles primitive arrays too, since elements are read through reflection one by one.
        if (o.getClass().isArray()) {
            org.json.JSONArray a = new org.json.JSONArray();
            for (int i = 0; i < Array.getLength(o); i++) {
                a.put(toJSONValue(Array.get(o, i)));
            }
            return a;
        }
        org.json.JSONObject json = new org.json.JSONObject();
        if (o instanceof Map) {
            for (Iterator<?> it = ((Map<?, ?>) o).entrySet().iterator(); it.hasNext();) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) it.next();
                // Entries with null values are left out, and keys become text through
                // String.valueOf, so a null key becomes "null".
                if (e.getValue() != null) {
                    put(json, String.valueOf(e.getKey()), toJSONValue(e.getValue()));
                }
            }
            return json;
        }
        // getMethods gives public methods, inherited ones included; static ones, ones with
        // parameters and those declared by Object (such as getClass) are skipped.
        for (Method m : o.getClass().getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                    || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = m.getName();
            String key;
            // "get" needs at least one following character, while "is" counts only when the method
            // returns boolean or Boolean.
            if (name.startsWith("get") && name.length() > 3) {
                key = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                key = name.substring(2);
            } else {
                continue;
            }
            // A one-letter key is lowercased (getX gives "x"), and the first letter is lowercased
            // unless the second is uppercase, so getPath gives "path" but getURL keeps "URL".
            if (key.length() == 1) {
                key = key.toLowerCase();
            } else if (!Character.isUpperCase(key.charAt(1))) {
                key = key.substring(0, 1).toLowerCase() + key.substring(1);
            }
            Object value;
            try {
                value = m.invoke(o);
            } catch (Exception e) {
                // As in json.org, a getter that throws is left out.
                continue;
            }
            // Getters returning null are left out rather than stored as JSON null.
            if (value != null) {
                put(json, key, toJSONValue(value));
            }
        }
        return json;
    }

    private static void put(org.json.JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (org.json.JSONException e) {
            // Only non-finite doubles are refused; they are left out.
        }
    }
}
