/*
 * Stand-in for Realm Java's io.realm.RealmMigration (see RealmModel): run when a Realm file that
 * is already there is opened with a higher schema version.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
