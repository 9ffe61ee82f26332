/*
 * Stand-in for Realm Java's io.realm.RealmObject (see RealmModel). A stored ("managed") object is
 * the copy that Realm keeps in its file; the entity itself stays a plain class.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    public boolean isManaged() {
        return RealmStore.storeOf(this) != null;
    }

    /** Removes this managed object from its Realm; needs that Realm's write transaction. */
    public void deleteFromRealm() {
        RealmStore store = RealmStore.storeOf(this);
        if (store == null) {
            throw new IllegalStateException("Object is not managed by Realm, so it cannot be removed.");
        }
        store.checkWriting();
        store.delete(this);
    }
}
