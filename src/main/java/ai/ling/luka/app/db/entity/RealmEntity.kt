/*
 * Realm model storing an id with attributes text defaulting to "{}".
 */
package ai.ling.luka.app.db.entity

import io.realm.RealmObject

open class RealmEntity constructor(
    var id: String = "",
    var attributes: String = "{}"
): RealmObject() {
}
