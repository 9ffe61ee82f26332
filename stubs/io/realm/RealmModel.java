/*
 * Stand-in for Realm Java's io.realm.RealmModel (Realm is served but cannot run on the JVM: it
 * needs native libraries and a bytecode transformer). The marker of classes Realm stores.
 */
package io.realm;

public interface RealmModel {
}
