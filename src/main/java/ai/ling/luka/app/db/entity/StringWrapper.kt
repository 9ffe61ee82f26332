package ai.ling.luka.app.db.entity

import io.realm.RealmObject

/**
 * A String as a Realm object, for lists of strings. The default gives the no-argument
 * constructor Realm needs.
 */
open class StringWrapper(
    var string: String = ""
) : RealmObject()
