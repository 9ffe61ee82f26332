/*
 * Stand-in for the robot, the device the app commands over IM (a device is not rebuilt). The IM
 * stand-in (com.netease.nimlib.sdk.NIMClient) hands it each custom notification sent to a P2P
 * session, that is to a robot account. It answers the way the app expects a robot to: a TT message
 * (whole, or in {id,total,index,chunk} pieces) gets a TT receipt {"code":0,"message_id":<id>}, a
 * robot_status request gets a robot_status reply with its status; both carry resp_to_id = the
 * request's id. Receipts are not answered. Accounts in [offline] are switched off: they answer
 * nothing.
 */
package standin.robot

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.NIMClient
import java.util.Collections
import java.util.UUID

object RobotStandIn {
    @JvmField
    val offline: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    /** What a robot_status reply reports as new_status. */
    @JvmStatic
    var status = "idle"

    private val pieces = mutableMapOf<String, MutableMap<Int, String>>()

    @JvmStatic
    fun onNotification(robot: String, content: String) {
        if (robot in offline) return
        val json = try {
            JsonParser().parse(content).asJsonObject
        } catch (e: RuntimeException) {
            return
        }
        val request = if (json.has("chunk")) assemble(json) ?: return else json
        val type = request["type"]?.asString ?: return
        if (type == "receipt") return
        val id = request["id"].asString
        val value = JsonObject()
        if (type == "robot_status") {
            value.addProperty("new_status", status)
            value.addProperty("data", "")
        } else {
            value.addProperty("code", 0)
            value.addProperty("message_id", id)
        }
        val reply = JsonObject().apply {
            addProperty("id", UUID.randomUUID().toString())
            addProperty("from_id", robot)
            addProperty("type", if (type == "robot_status") type else "receipt")
            addProperty("resp_to_id", id)
            addProperty("timestamp", System.currentTimeMillis())
            addProperty("min_target_version", 1)
            addProperty("max_target_version", 100)
            addProperty("version", 1)
            add("value", value)
        }
        NIMClient.deliverNotification(robot, reply.toString())
    }

    /** The joined request once every piece of it has come, else null. */
    private fun assemble(piece: JsonObject): JsonObject? {
        val id = piece["id"].asString
        val total = piece["total"].asInt
        val parts = pieces.getOrPut(id) { mutableMapOf() }
        parts[piece["index"].asInt] = piece["chunk"].asString
        if (parts.size < total) return null
        pieces.remove(id)
        return JsonParser().parse((0 until total).joinToString("") { parts[it] ?: "" }).asJsonObject
    }
}
