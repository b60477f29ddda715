// Stand-in for the Firebase Realtime Database (in-memory tree loaded from the JSON file named by sgbauction.database).
package com.google.firebase.database;

/**
 * Offers no limits or range bounds such as startAt; Firebase's Query has them.
 */
public class Query {
    final String path;
    final String order;
    final Object equal;

    Query(String path, String order, Object equal) {
        this.path = path;
        this.order = order;
        this.equal = equal;
    }

    public Query orderByChild(String key) {
        return new Query(path, Tree.path("", key), equal);
    }

    public Query equalTo(String value) {
        return new Query(path, order, value);
    }

    public Query equalTo(boolean value) {
        return new Query(path, order, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return Tree.add(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        return Tree.add(this, listener, true);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.add(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.remove(this, listener);
    }
}
