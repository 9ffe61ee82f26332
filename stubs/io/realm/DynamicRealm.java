/*
 * Stand-in for Realm Java's io.realm.DynamicRealm (see RealmModel): what a migration is given,
 * with the schema of the file being migrated.
 */
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
