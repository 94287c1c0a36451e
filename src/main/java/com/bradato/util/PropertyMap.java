/*
 * Stores string-keyed properties with keys lowercased on every put, get and containsKey, so
 * lookups ignore case, and never stores null values. Typed get overloads convert a value through
 * ObjectUtils or toString and fall back to a default, and the prettyFormat methods write entries
 * as indented "key = value" lines.
 */
package com.bradato.util;

import com.bradato.model.BaseTypesMap;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Properties object that works like any normal HashMap except that all keys are lowercase and no null values
 * are stored: calling put() with a null value leaves the map unchanged and returns the current value for the key.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
final public @SuppressWarnings("serial") class PropertyMap extends BaseTypesMap<String, Object> implements Cloneable, Serializable {

    public PropertyMap(){
        super();
    }
    
    public PropertyMap(int initialCapacity){
        super(initialCapacity);
    }
    
    public PropertyMap(Map<? extends String,? extends Object> m){
        super(m);
    }
    
    /**
     * The instance getters pass this map to the static forms, whose map.get call is the
     * lowercasing override here, so get("Timeout", 5) finds a value stored under "timeout".
     */
    public boolean get(String key, boolean defaultValue) {
        return get(this, key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return get(this, key, defaultValue);
    }

    public long get(String key, long defaultValue) {
        return get(this, key, defaultValue);
    }

    public float get(String key, float defaultValue) {
        return get(this, key, defaultValue);
    }

    public double get(String key, double defaultValue) {
        return get(this, key, defaultValue);
    }

    public String get(String key, String defaultValue) {
        return get(this, key, defaultValue);
    }

    public Object get(String key, Object defaultValue) {
        return get(this, key, defaultValue);
    }

    /**
     * The static forms use the given map's own get, so on a plain HashMap the key case must match
     * exactly.
     */
    public static boolean get(Map<String, ?> map, String key, boolean defaultValue) {
        return ObjectUtils.toBooleanValue(map.get(key), defaultValue);
    }

    public static int get(Map<String, ?> map, String key, int defaultValue) {
        return ObjectUtils.toIntValue(map.get(key), defaultValue);
    }

    public static long get(Map<String, ?> map, String key, long defaultValue) {
        return ObjectUtils.toLongValue(map.get(key), defaultValue);
    }

    public static float get(Map<String, ?> map, String key, float defaultValue) {
        return ObjectUtils.toFloatValue(map.get(key), defaultValue);
    }

    public static double get(Map<String, ?> map, String key, double defaultValue) {
        return ObjectUtils.toDoubleValue(map.get(key), defaultValue);
    }

    /**
     * Any non-null value becomes text through toString, so an Integer 5 yields "5"; the default is
     * returned only when the lookup gives null.
     */
    public static String get(Map<String, ?> map, String key, String defaultValue) {
        Object value = map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public static Object get(Map<String, ?> map, String key, Object defaultValue) {
        Object value = map.get(key);
        return value == null ? defaultValue : value;
    }
    
    public String prettyFormat(){
        StringBuilder buffer = new StringBuilder();
        prettyFormat(buffer, 0);
        return buffer.toString();
    }
    
    
    public void prettyFormat(StringBuilder buffer, int indent){
        prettyFormat(buffer, indent, null);
    }
    
    /**
     * @param exclude - any fields found in the exclude set will be ignored
     */
    public void prettyFormat(StringBuilder buffer, int indent, Set<String> exclude) {
        // Exclude names are matched against the stored keys, which are lowercase, so an exclude
        // name with capitals never matches.
        for(Map.Entry<String, Object> entry : this.entrySet()) {
            if(exclude != null && exclude.contains(entry.getKey())) {
                continue;
            }
            prettyFormat(buffer, indent, entry.getKey(), entry.getValue());
        }
    }
    
    @SuppressWarnings("RC_REF_COMPARISON_BAD_PRACTICE_BOOLEAN")
    private void prettyFormat(StringBuilder buffer, Object value) {
        // Booleans and numbers print bare, Object arrays print recursively in brackets, and
        // anything else is quoted from its toString; primitive arrays such as int[] are not
        // Object[] and take the quoted branch.
        if(Boolean.TRUE.equals(value)) {
            buffer.append("true");
        } else if(Boolean.FALSE.equals(value)) {
            buffer.append("false");
        } else if(value instanceof Number) {
            buffer.append(value.toString());
        } else if(value instanceof Object[]) {
            buffer.append('[');
            Object[] arr = (Object[])value;
            // Each element is followed by a comma, and the last comma is overwritten with the
            // closing bracket, so {1, 2} gives [1,2]; without the length check an empty array
            // would overwrite its own opening bracket.
            if(arr.length > 0) {
                for(Object o: (Object[])value) {
                    prettyFormat(buffer, o);
                    buffer.append(',');
                }
                buffer.setCharAt(buffer.length() - 1, ']');
            } else {
                buffer.append(']');
            }
        } else {
            ModelStringUtils.quote(buffer, value.toString());
        }
    }
    
    private void prettyFormat(StringBuilder buffer, int indent, String key, Object value){
        ModelStringUtils.repeat(buffer, "  ", indent);
        buffer.append(key).append(" = ");
        prettyFormat(buffer, value);
        buffer.append('\n');
    }
    
    /**
     * With override true every entry goes through put and replaces existing values; with false the
     * key is lowercased first, so an incoming "NAME" leaves a stored "name" alone. Null values are
     * skipped by put in both branches.
     */
    public void putAll(Map<String, ?> map, boolean override) {
        for(Map.Entry<String, ?> entry : map.entrySet()) {
            if(override) {
                put(entry.getKey(), entry.getValue());
            } else {
                String key = entry.getKey().toLowerCase();
                if(!this.containsKey(key)) {
                    put(key, entry.getValue());
                }
            }
        }
    }

    @Override
    public PropertyMap clone() {
        return (PropertyMap) super.clone();
    }

    @Override
    public Object put(String key, Object value) {
        // A null key throws NullPointerException here; with "a"=1 stored, put("A", null) returns 1
        // and leaves the map unchanged.
        key = key.toLowerCase();
        if(value == null) {
            return super.get(key);
        } else {
            return super.put(key, value);
        }
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> m) {
        for(Map.Entry<? extends String, ? extends Object> entry : m.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public boolean containsKey(Object key) {
        // A null key reports absent instead of failing, while a key that is not a String throws
        // ClassCastException at the cast.
        if(key == null) {
            return false;
        }
        return super.containsKey(((String)key).toLowerCase());
    }

    @Override
    public Object get(Object key) {
        if(key == null) {
            return null;
        }
        return super.get(((String)key).toLowerCase());
    }

}
