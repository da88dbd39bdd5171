package com.jalrarix.core.reflect;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills beans from JSON by field name.
 */
public class ReflectUtil {

    /**
     * Creates an instance of cls with its no-argument constructor and sets each field of cls and
     * its superclasses (private ones included) from the JSON key of the same name. Static and
     * final fields, and fields whose key is missing or null, keep their value.
     * <ul>
     * <li>String fields take any value; a nested object or array goes in as its JSON text.</li>
     * <li>int, long, float, double and boolean fields (or their wrappers) take numbers, booleans
     * and numeric strings; an empty or non-numeric string leaves the field as it is.</li>
     * <li>Other fields given a nested object are filled recursively with this method.</li>
     * </ul>
     */
    public static Object copy(Class<?> cls, JSONObject json) throws ReflectException {
        // Needs a no-argument constructor of any visibility. Without one this throws
        // ReflectException.
        Object bean = newInstance(cls);
        // Subclass fields come first. A superclass field with the same name is set from the same
        // key as well.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Synthetic fields, such as an inner class's link to its outer instance, are never
                // set.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) {
                    continue;
                }
                String name = field.getName();
                if (!json.has(name) || json.isNull(name)) {
                    continue;
                }
                try {
                    // get() should not throw after the has() check; the catch only satisfies the
                    // signature.
                    setField(bean, field, json.get(name));
                } catch (JSONException e) {
                    throw new ReflectException("cannot read " + name, e);
                } catch (IllegalAccessException e) {
                    throw new ReflectException("cannot set " + name, e);
                }
            }
        }
        return bean;
    }

    private static Object newInstance(Class<?> cls) throws ReflectException {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new ReflectException("cannot instantiate " + cls.getName(), e);
        }
    }

    private static void setField(Object bean, Field field, Object value)
            throws IllegalAccessException, ReflectException {
        Class<?> type = field.getType();
        field.setAccessible(true);
        if (type == String.class) {
            // Numbers and booleans go in as text, e.g. 5 gives "5".
            field.set(bean, value.toString());
        } else if (type == int.class || type == Integer.class) {
            Double d = toNumber(value);
            if (d != null) {
                // Truncates and saturates: 2.9 gives 2, and 1e10 gives 2147483647.
                field.set(bean, Integer.valueOf(d.intValue()));
            }
        } else if (type == long.class || type == Long.class) {
            // Integers and Longs are taken directly so values past 2^53 keep every digit; going
            // through double would round them.
            if (value instanceof Number && !(value instanceof Double)) {
                field.set(bean, Long.valueOf(((Number) value).longValue()));
            } else {
                // Exact parse first. "1.5" falls back to the double path and gives 1; true gives
                // 1.
                Long l = toLong(value);
                if (l != null) {
                    field.set(bean, l);
                }
            }
        } else if (type == float.class || type == Float.class) {
            Double d = toNumber(value);
            if (d != null) {
                field.set(bean, Float.valueOf(d.floatValue()));
            }
        } else if (type == double.class || type == Double.class) {
            Double d = toNumber(value);
            if (d != null) {
                field.set(bean, d);
            }
        } else if (type == boolean.class || type == Boolean.class) {
            Boolean b = toBoolean(value);
            if (b != null) {
                field.set(bean, b);
            }
        } else if (type.isInstance(value)) {
            field.set(bean, value);
        } else if (value instanceof JSONObject) {
            // A JSONArray given to a field that is not a JSONArray is ignored.
            field.set(bean, copy(type, (JSONObject) value));
        }
    }

    private static Double toNumber(Object value) {
        if (value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Boolean) {
            return Double.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        }
        try {
            // Trimmed first, so " 12 " gives 12.0. "" or "abc" gives null, which leaves the field
            // as it is.
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long toLong(Object value) {
        try {
            return Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            Double d = toNumber(value);
            return d == null ? null : Long.valueOf(d.longValue());
        }
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = value.toString().trim();
        // Case-insensitive, e.g. "TRUE" gives true. After that, "0" gives false and "2" gives
        // true; other text gives null.
        if ("true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
        }
        Double d = toNumber(value);
        return d == null ? null : Boolean.valueOf(d.doubleValue() != 0);
    }
}
