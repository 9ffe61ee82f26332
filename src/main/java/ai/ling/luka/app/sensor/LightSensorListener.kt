/*
 * Reports ambient light in lux to a callback and skips any reading equal to the last one
 * delivered. Set the callback, then call startListening; stopListening unregisters. On a device
 * without a light sensor nothing is registered, and stopListening does nothing.
 */
package ai.ling.luka.app.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class LightSensorListener
constructor(context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var sensor: Sensor? = null
    private var callback: (lux: Float) -> Unit = { }
    // Starts at -1 so the first lux reading, which is never negative, is always delivered.
    // stopListening does not reset it, so after a restart an unchanged reading is not reported.
    private var lastLux = -1f

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    fun setCallback(callback: (lux: Float) -> Unit) {
        this.callback = callback
    }

    fun startListening() {
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
        sensor?.also { s ->
            sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun stopListening() {
        if (sensor != null) {
            sensorManager.unregisterListener(this)
            sensor = null
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_LIGHT &&
            event.values[0] != lastLux){
            lastLux = event.values[0]
            callback(lastLux)
        }
    }
}
