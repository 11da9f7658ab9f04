/*
 * Maps column names to boxed values for one result row and turns a missing key into a fixed
 * fallback on each typed read: null for strings, -1 for numbers, an empty array for blobs and true
 * for isNull.
 */
package fensano.application.nursing.database;

import java.util.HashMap;
import java.util.Map;

public class Row {
    private Map<String, Object> values = new HashMap<String, Object>();

    public void putLong(String key, long v) {
        values.put(key, v);
    }

    public void putObject(String key, Object v) {
        values.put(key, v);
    }

    public void putString(String key, String s) {
        values.put(key, s);
    }

    public String getString(String key) {
        if (!values.containsKey(key))
            return null;

        return (String) values.get(key);
    }

    public int getInt(String key) {
        if (!values.containsKey(key))
            return -1;

        // Integer columns are stored as Long by putLong, so the value is unboxed to long and then
        // narrowed; a value outside the int range wraps.
        return (int) (long) ((Long) values.get(key));
    }

    public long getLong(String key) {
        if (!values.containsKey(key))
            return -1;

        return (Long) values.get(key);
    }

    /**
     * An absent key and a key mapped to null both count as null.
     */
    public boolean isNull(String key) {
        if (!values.containsKey(key))
            return true;

        return values.get(key) == null;
    }

    public byte[] getBlob(String key) {
        if (!values.containsKey(key))
            return new byte[0];

        return (byte[]) values.get(key);
    }

    public double getDouble(String key) {
        if (!values.containsKey(key))
            return -1;

        return (Double) values.get(key);
    }
}
