// Stand-in for the Firebase Realtime Database client: a read of one location, optionally ordered by a
// child and narrowed with equalTo. Written from the app's calls, not from the maker's code.
package com.google.firebase.database;

public class Query {
    final Store store;
    final String path;
    final String orderBy;
    final Object eq;
    final boolean hasEq;

    Query(Store store, String path, String orderBy, Object eq, boolean hasEq) {
        this.store = store;
        this.path = path;
        this.orderBy = orderBy;
        this.eq = eq;
        this.hasEq = hasEq;
    }

    boolean same(Query q) {
        return (orderBy == null ? q.orderBy == null : orderBy.equals(q.orderBy)) && hasEq == q.hasEq
                && (eq == null ? q.eq == null : eq.equals(q.eq));
    }

    public Query orderByChild(String child) {
        // Replaces any earlier ordering, while Firebase throws when a second orderBy call is made
        // on a query.
        return new Query(store, path, Store.join("", child), eq, hasEq);
    }

    public Query equalTo(String value) {
        return new Query(store, path, orderBy == null ? "" : orderBy, value, true);
    }

    /**
     * Does nothing here; in Firebase, true keeps this location's data synced into the local cache.
     */
    public void keepSynced(boolean keep) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        store.addValue(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return store.addValue(this, listener, false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        return store.addChild(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        store.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        store.remove(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(store, path);
    }
}
