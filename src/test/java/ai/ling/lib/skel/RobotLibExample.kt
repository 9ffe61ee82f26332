package ai.ling.lib.skel

import ai.ling.lib.skel.app.App
import ai.ling.lib.skel.app.app
import ai.ling.lib.skel.config.PackageNames
import ai.ling.lib.skel.config.ServerConfig
import ai.ling.lib.skel.props.PropertiesStore
import ai.ling.lib.skel.repo.BatteryMonitor
import ai.ling.lib.skel.repo.BuildInfo
import ai.ling.lib.skel.repo.NetworkMonitor
import ai.ling.lib.skel.screen.BaseScreen
import ai.ling.lib.skel.screen.ScreenStack
import ai.ling.lib.skel.screen.ScreenStackActivity
import ai.ling.lib.skel.serialport.CommandData
import ai.ling.lib.skel.serialport.FrameParser
import ai.ling.lib.skel.serialport.MessageKeys
import ai.ling.lib.skel.serialport.SerialFrame
import ai.ling.lib.skel.serialport.SerialPortClient
import ai.ling.lib.skel.serialport.TextCommand
import ai.ling.lib.skel.serialport.Word
import ai.ling.luka.app.Screens
import ai.ling.luka.app.Screens.idleUntil
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Environment
import android.os.IMessenger
import android.os.Message
import android.view.Gravity
import com.dorvaza.jni.MUtils
import org.jetbrains.anko.textView
import org.junit.Assume.assumeTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Example of the robot-side library ai.ling.lib.skel, with Robolectric as the robot: its own App as
 * the application, a screen pushed and popped, build and server settings, the battery and network
 * monitors hearing the host, a text command sent over the serial port client, robot.properties.
 * Runs only with -Dexample=true (see README).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RobotLibExample {
    companion object {
        @BeforeClass
        @JvmStatic
        fun onlyWhenAsked() = assumeTrue(System.getProperty("example") == "true")
    }

    private fun say(line: String) = println("example: $line")

    private fun screen(text: String) = BaseScreen().apply { layoutInitializers.add { it.textView(text) { textSize = 40f; gravity = Gravity.CENTER } } }

    @Test
    fun run() {
        say("application ${app.javaClass.name}")
        say("build: ${BuildInfo.model}, version ${BuildInfo.versionName} (${BuildInfo.versionCode}), device id ${BuildInfo.deviceId}")
        say("server: ${ServerConfig.apiBaseUrl}")

        // robot.properties: the server for testing and the device id it knows, and a setting
        val props = File(Environment.getExternalStorageDirectory(), "robot.properties")
        props.writeText("apiBaseUrl=https://test-api.example\ndeviceIdForTestEnv=robot-test-7\nvolume=7\n")
        say("properties: volume ${PropertiesStore.getInt("volume", 5)}, server ${ServerConfig.apiBaseUrl}, device id ${BuildInfo.deviceId}")

        // The monitors hear what the host sends
        BatteryMonitor.start(object : BatteryMonitor.BatteryListener {
            override fun onLevelChanged(oldLevel: Int, newLevel: Int) = say("battery: $oldLevel% -> $newLevel%, charging ${BatteryMonitor.isCharging}")
            override fun onChargeStart() = say("battery: charge start")
            override fun onChargeEnd() = say("battery: charge end")
        })
        NetworkMonitor.start(object : NetworkMonitor.NetworkListener {
            override fun onConnected() = say("network: connected")
            override fun onDisconnected() = say("network: disconnected")
        })
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        for (state in listOf(NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED)) {
            val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), ConnectivityManager.TYPE_WIFI, 0, true, state)
            app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
            idleUntil()
        }

        // A screen stack: a home screen, one screen pushed, back pops it
        val activity = Robolectric.buildActivity(ScreenStackActivity::class.java).setup().get()
        activity.pushScreen(screen("Home"))
        val detail = screen("Battery ${BatteryMonitor.level}%${if (BatteryMonitor.isCharging) ", charging" else ""}")
        activity.pushScreen(detail)
        idleUntil()
        Screens.screenshot(activity, File("target/example/robot-lib-1.png"))
        say("screens: ${ScreenStack.getSize()}, top shown: ${ScreenStack.getTopScreen() === detail && detail.isVisible}")
        activity.onBackPressed()
        idleUntil()
        Screens.screenshot(activity, File("target/example/robot-lib-2.png"))
        say("back: screens ${ScreenStack.getSize()}, pushed one removed: ${!detail.isAdded}, home shown: ${ScreenStack.getTopScreen()!!.isVisible}")

        // The hardware test app's serial port service (another process on the robot): a binder
        // writing what the client sends to the serial device, here a named pipe. It takes each
        // message as a call, as across processes (the client reuses its one Message).
        val device = File("target/example/serial").apply { delete(); parentFile.mkdirs() }
        check(ProcessBuilder("mkfifo", device.path).start().waitFor() == 0)
        val uart = FileOutputStream(MUtils.uartOpen(device.path, 115200))
        val service = object : IMessenger.Stub() {
            override fun send(msg: Message) {
                if (msg.what == MessageKeys.msgSend) uart.write(msg.data.getByteArray(MessageKeys.clientDataKey))
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(PackageNames.getHardwareTestPackage(), PackageNames.getSerialPortServiceName()), service)
        SerialPortClient.startService2()
        idleUntil()
        SerialPortClient.sendCommand(SerialFrame(0x03, Word.GENERAL_TEXT_COMMAND, CommandData("${TextCommand.SET_VOLUME} 7".toByteArray())))
        val frame = FileInputStream(device).use { FrameParser.parse(it) }
        say("serial device read: ${frame.textCommand} ${frame.arguments} ($frame)")
        uart.close()
    }
}
