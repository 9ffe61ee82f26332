/*
 * Stand-in for Realm Java's io.realm.FieldAttribute (see RealmModel).
 */
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
