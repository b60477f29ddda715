// Stand-in for the Firebase Realtime Database (in-memory tree loaded from the JSON file named by sgbauction.database).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Holds a node of the tree, which is never changed, so later writes leave it as it was. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return Tree.norm(value, 0);
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(getValue());
    }

    public DataSnapshot child(String path) {
        String p = Tree.path("", path);
        return new DataSnapshot(Tree.key(p), Tree.get(value, p));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        return children;
    }
}
