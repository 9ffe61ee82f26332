/*
 * Wraps any BaseModel for Realm storage as a user id, timestamp, Gson JSON string and class name,
 * keyed by a random UUID by default.
 */
package ai.ling.luka.app.unit.weichat.model

import ai.ling.lib.skel.extension.logInfo
import com.google.gson.Gson
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.UUID

open class DataWrapModel(
    var userId : String,
    var timestamp: Long,
   var jsonStr : String,
    var className : String,
    @PrimaryKey var id : String = UUID.randomUUID().toString()
):RealmObject(){
   @Ignore private  val gson = Gson()

    constructor() : this("", System.currentTimeMillis(), "", "")

    /**
     * Records the runtime class's full name, so a TextChatModel records its own name, then fills
     * jsonStr with Gson after delegation.
     */
    constructor(userId : String, baseModel: BaseModel):this(userId, baseModel.timestamp, "", baseModel::class.java.name){
       logInfo(this, "className is ${this.className}")
        jsonStr = gson.toJson(baseModel)
       logInfo(this, "classNmae is ${this.jsonStr}")
    }

}
