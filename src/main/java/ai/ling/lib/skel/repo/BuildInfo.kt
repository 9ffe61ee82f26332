package ai.ling.lib.skel.repo

import ai.ling.lib.skel.R
import ai.ling.lib.skel.app.app
import ai.ling.lib.skel.app.getString
import ai.ling.lib.skel.config.ServerConfig
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.dorvaza.jni.MUtils

/**
 * Build information
 */
object BuildInfo {
    /**
     * Read once when BuildInfo is first accessed; the fallbacks apply only when a platform field
     * is null.
     */
    val device = Build.DEVICE ?: "luka"
    val model = Build.MODEL ?: "(unknown)"
    val serial = Build.SERIAL ?: "(unknown)"
    val buildId = Build.ID ?: "(unknown)"
    val incremental = Build.VERSION.INCREMENTAL // version identifier of the build
    /**
     * Each call queries the package manager; a package that is not found gives "(unknown)" here
     * and 0 for versionCode.
     */
    val versionName = queryPackageInfo()?.versionName ?: "(unknown)"
    val versionCode = queryPackageInfo()?.versionCode ?: 0
    val buildTime = getString(R.string.build_time)
    val gitHash = getString(R.string.githash)

    /**
     * Device id configured for the test server, or the native id on any other server
     */
    val deviceId: String get() = if (ServerConfig.apiBaseUrl == "https://test-api.example") ServerConfig.deviceIdForTestEnv else nativeId

    /**
     * Id of the device as reported by MUtils
     */
    val nativeId: String get() = MUtils.getSafeSerialNumber()

    /**
     * Flag 0 requests no extra package details.
     */
    private fun queryPackageInfo(): PackageInfo? {
        return try {
            app.packageManager.getPackageInfo(app.packageName, 0)
        }
        catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
