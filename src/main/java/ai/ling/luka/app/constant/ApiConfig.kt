/*
 * Gathers API response codes and endpoint URLs. The manual URLs are rebuilt on every read: test
 * paths in the test environment, resource-string paths otherwise. signupUrl is fixed once.
 * ConfigFile lazily resolves host and API version from a key=value file at the external storage
 * root, falling back to a system property and then a built-in default.
 */
package ai.ling.luka.app.constant

import ai.ling.luka.app.PbrApplication
import ai.ling.luka.app.ResourceManager.AppString
import ai.ling.luka.app.ResourceManager.ResourceManager
import ai.ling.luka.app.repo.network.ApiClient

import android.os.Environment

import java.io.File

import kotlin.io.readLines

/**
 * 所有 API 常量配置写到这里
 */
object ApiConfig {

    val code10007 = CODE_10007
    val code10001 = CODE_10001
    val code10025 = CODE_10025
    val code10055 = CODE_10055
    val code10052 = CODE_10052
    val code10063 = CODE_10063

    val codeNeg1000 = CODE_NEG_1000
    val codeNeg1001 = CODE_NEG_1001
    val codeNeg1002 = CODE_NEG_1002
    val codeNeg1003 = CODE_NEG_1003
    val codeNeg1004 = CODE_NEG_1004
    val manualAppUrl: String
        get() = if (PbrApplication.isTestEnv()) {
            "${ApiClient.baseUrl}machi/app/manual/app"
        } else {
            ApiClient.baseUrl + ResourceManager.str(AppString.SKU_MANUAL_URL)
        }
    val manualVoiceUrl: String
        get() = if (PbrApplication.isTestEnv()) {
            "${ApiClient.baseUrl}machi/app/manual/voice"
        } else {
            ApiClient.baseUrl + ResourceManager.str(AppString.SKU_MANUAL_VOICE_URL)
        }
    /**
     * Built once when the object initializes, so later changes to ApiClient.baseUrl are not
     * reflected.
     */
    val signupUrl = "${ApiClient.baseUrl}machi/app/ugc/signup"

    /**
     * Resolves to this object's private baseUrl, which takes precedence over the top-level baseUrl
     * in the same package.
     */
    val baseUrlValue: String get() = baseUrl

    object ConfigFile {
        private const val CONFIG_FILE_NAME = "config_machi.txt"

        private const val URL_KEY = "url"
        private const val API_KEY = "api"
        private const val SEPARATOR = "="
        /**
         * 使用 SD 卡下的配置文件读取，没有配置时使用默认值
         */
        val HOST_URL by lazy {
            // Read only on first access; later edits to the file are not picked up.
            readConfigValue(URL_KEY, baseUrlValue)
        }

        val API_VERSION by lazy {
            readConfigValue(API_KEY, "1.15")
        }

        // 配置文件每行格式为 key=value
        private fun readConfigValue(key: String, defaultValue: String): String {
            // Precedence: a matching file line overrides the system property, which overrides the
            // default. A missing or unreadable file keeps the earlier value.
            var value: String = System.getProperty("config_machi.$key") ?: defaultValue
            val filePath = File(Environment.getExternalStorageDirectory(), CONFIG_FILE_NAME)
            if (filePath.exists()) {
                if (filePath.canRead()) {
                    filePath.readLines()
                            .filter { it.contains(SEPARATOR) }
                            .forEach {
                                // limit = 2 keeps any further '=' in the value, so "url=a=b"
                                // yields "a=b". Nothing is trimmed, and if a key repeats, the last
                                // line wins.
                                val lines = it.split(SEPARATOR, limit = 2)
                                if (lines[0] == key) {
                                    value = lines[1]
                                }
                            }
                }
            }
            return value
        }
    }


    private const val CODE_10007 = 10007
    private const val CODE_10001 = 10001
    private const val CODE_10025 = 10025
    private const val CODE_10051 = 10051
    private const val CODE_10055 = 10055
    private const val CODE_10052 = 10052
    private const val CODE_10063 = 10063

    private const val CODE_NEG_1000 = -1000
    private const val CODE_NEG_1001 = -1001
    private const val CODE_NEG_1002 = -1002
    private const val CODE_NEG_1003 = -1003
    private const val CODE_NEG_1004 = -1004

    private const val devHostUrl = "http://api-dev.example"
    private const val baseUrl = "https://api.example"
}
