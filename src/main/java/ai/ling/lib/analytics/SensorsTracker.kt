/*
 * Forwards EventTracker calls to the shared instance of the Sensors Analytics SDK, which is
 * obtained with the server URL and a debug mode. Page views send the title and the screen name as
 * properties. Custom event maps are converted to a JSONObject. App start is sent as a named event
 * carrying the uptime, and page end sends nothing.
 */
package ai.ling.lib.analytics

import android.content.Context
import android.os.SystemClock
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONArray
import org.json.JSONObject

class SensorsTracker(
    ctx: Context,
    serverUrl: String,
    configureUrl: String? = null,
    debugMode: Boolean = false
) : EventTracker {

    private val sensorsApi: SensorsDataAPI = SensorsDataAPI.sharedInstance(
        ctx,
        serverUrl,
        if (debugMode) {
            SensorsDataAPI.DebugMode.DEBUG_ONLY
        } else SensorsDataAPI.DebugMode.DEBUG_OFF
    )

    override fun login(userName: String) {
        sensorsApi.login(userName)
    }

    override fun logout() {
        sensorsApi.logout()
    }

    override fun trackPageView(pageName: String, title: String) {
        sensorsApi.trackViewScreen(pageName, JSONObject()
            .also { properties ->
                properties.put("\$title", title)
                properties.put("\$screen_name", pageName)
            })
    }

    override fun trackEvent(eventId: String, eventParam: Map<String, Any>) =
        sensorsApi.track(eventId, eventParam.toJsonObject())

    override fun trackPageEnd(pageName: String) {
    }

    override fun trackAppStart() {
        // The uptime is milliseconds since boot, not counting deep sleep, as
        // SystemClock.uptimeMillis defines it.
        trackEvent("\$AppStart", mapOf("uptime" to SystemClock.uptimeMillis()))
    }

    private fun Map<String, Any>.toJsonObject() = JSONObject().apply {
        // A value keeps its type when it is a String, Number, Boolean or JSONArray. Any other
        // value, such as a nested map, is stored as its toString() text.
        forEach {
            val key = it.key
            (it.value as? String)?.let { textValue -> put(key, textValue) }
                ?: (it.value as? Number)?.let { numberValue -> put(key, numberValue) }
                ?: (it.value as? Boolean)?.let { boolValue -> put(key, boolValue) }
                ?: (it.value as? JSONArray)?.let { array -> put(key, array) }
                ?: put(key, it.value.toString())
        }
    }

}
