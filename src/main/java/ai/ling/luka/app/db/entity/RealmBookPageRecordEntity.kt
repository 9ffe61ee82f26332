/*
 * Realm model holding an id, a file name and an integer duration.
 */
package ai.ling.luka.app.db.entity

import io.realm.RealmObject

open class RealmBookPageRecordEntity constructor(
    var id: String
): RealmObject() {
    var fileName:String = "";
    var duration:Int = 0;

    constructor() : this("");
}
