/*
 * Application class that stores itself as a static singleton, registers Crashlytics and Answers
 * with Fabric, tags crash reports with device and build identifiers, and logs a startup banner.
 * The banner includes the current process name, looked up through ActivityManager by matching this
 * process's pid, so onCreate does not return until that name is found.
 */
package ai.ling.lib.skel.app

import ai.ling.lib.skel.config.ServerConfig
import ai.ling.lib.skel.extension.logInfo
import ai.ling.lib.skel.repo.BuildInfo
import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.support.multidex.MultiDexApplication
import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import io.fabric.sdk.android.Fabric

class App : MultiDexApplication() {
    companion object {
        lateinit var INSTANCE: App
    }

    override fun onCreate() {
        // Set before super.onCreate so that code reading App.INSTANCE, such as DisplayConfig's
        // top-level values, finds it initialised; reading the lateinit earlier would throw
        // UninitializedPropertyAccessException.
        INSTANCE = this

        super.onCreate()

        Fabric.with(this, Crashlytics())
        Fabric.with(this, Answers())

        // Adds the device id as the user identifier, plus build time, git hash and ROM build id as
        // keys, to crash reports sent after this point.
        Crashlytics.getInstance().apply {
            Crashlytics.setUserIdentifier(BuildInfo.deviceId)
            Crashlytics.setString("DeviceId", BuildInfo.deviceId)
            Crashlytics.setString("BuildTime", BuildInfo.buildTime)
            Crashlytics.setString("GitHash", BuildInfo.gitHash)
            Crashlytics.setString("RomVersion", BuildInfo.buildId)
        }

        logInfo(this, """



        -------------------------------------------------------
          process ${getCurrentProcessName()} started.

          device id    : ${BuildInfo.deviceId}
            (real)     : ${BuildInfo.nativeId}
            (pseudo)   : ${ServerConfig.deviceIdForTestEnv}
          rom version  : ${BuildInfo.buildId}
          app version  : ${BuildInfo.versionName} (${BuildInfo.versionCode}), ${BuildInfo.gitHash}
          app built at : ${BuildInfo.buildTime}
        -------------------------------------------------------""")
    }

    // waits until the current process shows up among the running processes
    private fun getCurrentProcessName(): String {
        var processName = ""
        val manager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        while (true) {
            for (process in manager.runningAppProcesses) {
                if (process.pid == Process.myPid()) {
                    processName = process.processName
                    break
                }
            }

            if (!TextUtils.isEmpty(processName)) {
                return processName
            }
            // Polls again every 100 ms with no limit; an interrupt is only printed, and the loop
            // keeps going.
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}
