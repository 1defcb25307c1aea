// Stand-in for the cloud database's snapshot: one node of the parsed JSON tree.
package com.google.firebase.database;

import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /** The named child's snapshot; its value is null where there is no such child. */
    public DataSnapshot child(String path) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    /**
     * A plain cast, with no conversion into beans or other types as the SDK does.
     */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
