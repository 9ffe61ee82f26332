/*
 * Fixed package and component names; only the hardware test package and the serial port service
 * name are exposed, through getters.
 */
package ai.ling.lib.skel.config

object PackageNames {
    private val packageName = "ai.ling.luka"
    private val updatePackage = "ai.ling.update"
    private val hardwareTestPackage = "ai.ling.hardware.test"
    private val mainActivityName = "$updatePackage.MainActivity"
    private val serialPortServiceName = "ai.ling.lib.skel.serialport.service.SerialPortService"

    fun getHardwareTestPackage() = hardwareTestPackage

    fun getSerialPortServiceName() = serialPortServiceName
}
