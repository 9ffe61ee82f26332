/*
 * Reads typed settings from a robot.properties file, preferring /data/shared over external
 * storage. Each getter reloads the file, so edits apply on the next call. A missing or unreadable
 * file is logged and leaves every key absent, so defaults are returned.
 */
package ai.ling.lib.skel.props

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import ai.ling.lib.skel.extension.logInfo
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Type
import java.util.Properties

object PropertiesStore {
    private val sdcardFile = File(Environment.getExternalStorageDirectory(), "robot.properties")
    private val sharedFile = File("/data/shared/robot.properties")

    fun getProperty(key: String, defValue: String): String =
        loadProperties().getProperty(key) ?: defValue

    /**
     * Case-insensitive: "TRUE" yields true, while "yes" throws IllegalStateException.
     */
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        val prop = getProperty(key, defValue.toString()).lowercase()
        // only accepts `true` or `false`
        if (!listOf("true", "false").contains(prop)) {
            throw IllegalStateException("only accepts `true` or `false` for boolean property $key")
        }
        return prop == "true"
    }

    /**
     * A non-numeric value throws NumberFormatException.
     */
    fun getInt(key: String, defValue: Int): Int =
        getProperty(key, defValue.toString()).toInt()

    fun getLong(key: String, defValue: Long): Long =
        getProperty(key, defValue.toString()).toLong()

    fun <T> getObject(key: String, type: Type, defValue: T): T {
        val value = getProperty(key, "")

        // An absent key also arrives here as the empty string and returns defValue.
        if (value.isBlank()) {
            return defValue
        }

        return gson.fromJson(value, type)
    }

    /**
     * JSON keys are read in snake_case; for example, max_volume fills the field maxVolume.
     */
    private val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    private fun loadProperties() =
        Properties().apply {
            try {
                val file = if (sharedFile.exists()) sharedFile else sdcardFile
                FileInputStream(file).use { load(it) }
            } catch (e: Throwable) {
                logInfo(this@PropertiesStore, e)
            }
        }
}
