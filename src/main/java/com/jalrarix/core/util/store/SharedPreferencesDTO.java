package com.jalrarix.core.util.store;

import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * A bean that can be kept in a list in the shared preferences. Its fields are written to JSON by
 * name, the inverse of ReflectUtil.copy, which reads them back.
 */
public abstract class SharedPreferencesDTO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Whether other stands for the same item as this one; stored lists hold one of each.
     */
    public abstract boolean isSame(T other);

    /**
     * The non-static, non-final fields of this object and its superclasses that are not null,
     * each under its own name.
     */
    public JSONObject toJSONObject() {
        return beanToJSON(this);
    }

    static JSONObject beanToJSON(Object bean) {
        JSONObject json = new JSONObject();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod)
                        || field.isSynthetic() || json.has(field.getName())) {
                    continue;
                }
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(bean);
                } catch (IllegalAccessException e) {
                    continue;
                }
                Object jsonValue = toJSONValue(value);
                if (jsonValue == null) {
                    continue;
                }
                try {
                    json.put(field.getName(), jsonValue);
                } catch (JSONException e) {
                    // Only non-finite numbers are refused; they are left out.
                }
            }
        }
        return json;
    }

    private static Object toJSONValue(Object value) {
        if (value == null || value instanceof Collection || value instanceof Map
                || value.getClass().isArray()) {
            return null;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        return beanToJSON(value);
    }
}
