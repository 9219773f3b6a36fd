/*
 * Builds a JSONObject from an object by reflection. toJSONObject visits the declared instance
 * fields of the object's class and its superclasses, then its public no-argument instance methods;
 * each member that an exposedName overload finds annotated is read and handed to put. put converts
 * the value with convert, which recurses into toJSONObject for annotated types, and stores it
 * under the possibly dotted name.
 */
package com.ralnevan.global.android.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * @hide
 *
 * Turns an object into JSON from its {@link ExposeValue} and {@link JSONField} fields and getters,
 * including those declared on its superclasses and interfaces. A dotted name nests the value into
 * the object under its first part, merging with what is already there; a value whose type is
 * {@link ExposeAsObject} or {@link JSONSerializable} becomes an object in turn. Null values are
 * left out.
 */
public class JSONBuilder {

    public static class JSONConversionException extends Exception {
        private static final long serialVersionUID = 1L;

        public JSONConversionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public JSONObject toJSONObject(Object object) throws JSONConversionException {
        JSONObject json = new JSONObject();
        try {
            // Fields are written subclass first, so an exposed superclass field under the same
            // plain name replaces the value a subclass field wrote there, unless both are objects,
            // which put merges.
            for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    String name = exposedName(field.getAnnotations());
                    if (name != null && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        put(json, name, field.get(object));
                    }
                }
            }
            // Methods come after all fields, so a non-null exposed getter value replaces or merges
            // with a field exposed under the same name; getMethods includes inherited public
            // methods, and exposedName looks for the annotation on each declaration.
            for (Method method : object.getClass().getMethods()) {
                if (method.getParameterTypes().length == 0 && !Modifier.isStatic(method.getModifiers())) {
                    String name = exposedName(object.getClass(), method);
                    if (name != null) {
                        method.setAccessible(true);
                        put(json, name, method.invoke(object));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, whether from reflection, a getter that throws or a nested conversion,
            // reaches the caller as a JSONConversionException naming the outer class.
            throw new JSONConversionException("Cannot convert " + object.getClass().getName(), e);
        }
        return json;
    }

    private static String exposedName(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof ExposeValue) {
                return ((ExposeValue) annotation).name();
            }
            if (annotation instanceof JSONField) {
                return ((JSONField) annotation).name();
            }
        }
        return null;
    }

    /** The name of the method as annotated in its class or in any supertype that declares it. */
    private static String exposedName(Class<?> type, Method method) {
        if (type == null) {
            return null;
        }
        // getDeclaredMethod with the name alone finds the no-argument declaration in this type,
        // the only kind toJSONObject passes in; when this type does not declare it, the search
        // just moves on.
        try {
            String name = exposedName(type.getDeclaredMethod(method.getName()).getAnnotations());
            if (name != null) {
                return name;
            }
        } catch (NoSuchMethodException e) {
            // not declared here
        }
        // The superclass chain is searched before any interface, and the interfaces only while no
        // name has been found, in the order getInterfaces returns them.
        String name = exposedName(type.getSuperclass(), method);
        for (Class<?> iface : type.getInterfaces()) {
            if (name == null) {
                name = exposedName(iface, method);
            }
        }
        return name;
    }

    private static boolean isObjectType(Class<?> type) {
        if (type == null) {
            return false;
        }
        if (type.isAnnotationPresent(ExposeAsObject.class) || type.isAnnotationPresent(JSONSerializable.class)) {
            return true;
        }
        for (Class<?> iface : type.getInterfaces()) {
            if (isObjectType(iface)) {
                return true;
            }
        }
        return isObjectType(type.getSuperclass());
    }

    /**
     * Strings, numbers, booleans and existing JSON values pass through unchanged, and null stays
     * null so that put can leave it out.
     */
    private Object convert(Object value) throws JSONConversionException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(convert(item));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject map = new JSONObject();
            try {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put(String.valueOf(entry.getKey()), convert(entry.getValue()));
                }
            } catch (JSONException e) {
                throw new JSONConversionException("Cannot convert a map", e);
            }
            return map;
        }
        if (isObjectType(value.getClass())) {
            return toJSONObject(value);
        }
        return String.valueOf(value);
    }

    private void put(JSONObject json, String name, Object value) throws JSONException, JSONConversionException {
        Object converted = convert(value);
        if (converted == null) {
            return;
        }
        // For example "evpl.error" with the value "x" creates or reuses the object under "evpl"
        // and sets its "error" to "x"; a name starting with a dot has dot 0 and is written whole.
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            JSONObject inner = json.optJSONObject(head);
            if (inner == null) {
                inner = new JSONObject();
                json.put(head, inner);
            }
            put(inner, name.substring(dot + 1), converted);
            return;
        }
        // An object value landing where an object already is gets its keys copied in, each copied
        // key replacing one of the same name; any other value replaces what was there.
        JSONObject existing = json.optJSONObject(name);
        if (existing != null && converted instanceof JSONObject) {
            JSONObject added = (JSONObject) converted;
            for (Iterator<String> keys = added.keys(); keys.hasNext();) {
                String key = keys.next();
                existing.put(key, added.get(key));
            }
        } else {
            json.put(name, converted);
        }
    }
}
