/*
 * Stand-in for Realm Java's io.realm.RealmChangeListener (see RealmModel).
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
