/*
 * Realm model for a stored message keyed by id, with type and status kept as plain strings; the
 * nested enums pair each integer index with its text.
 */
package ai.ling.luka.app.db.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.io.Serializable

/**
 * 客户端数据库消息实体
 */
open class ImMsgEntity constructor(
    @PrimaryKey var id:String
): RealmObject(), Serializable {
    var type:String = "";
    var message:String = "";
    var userId:String = "";
    var timestamp:Long = 0;

    enum class STATUS(val index:Int, val status:String) {
        SENDING(0, "sending"),
        SUCCESS(1, "success"),
        FAILURE(-1, "failure")
    }
    var status:String = ""

    enum class TYPE(val index:Int, val type:String) {
        EMOTION(1, "emotion"),
        CHAT(2, "chat")
    }

    /**
     * Realm needs a public no-argument constructor; this one leaves id empty.
     */
    constructor() : this("");
}
