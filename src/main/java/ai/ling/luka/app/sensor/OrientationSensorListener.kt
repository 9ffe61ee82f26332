/*
 * Forwards every orientation sensor event's values to a callback and does not filter repeated
 * readings. Set the callback first, call startListening to register for the default orientation
 * sensor, and call stopListening to unregister. If the device has no such sensor, nothing is
 * registered.
 */
package ai.ling.luka.app.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class OrientationSensorListener
constructor(
    context: Context
) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var sensor: Sensor? = null
    private var callback: (values:FloatArray) -> Unit = { }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    fun setCallback(callback: (values:FloatArray) -> Unit) {
        this.callback = callback
    }

    fun startListening() {
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)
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
        if (event.sensor.type == Sensor.TYPE_ORIENTATION) {
            // Passes the event's own values array without copying, so a callback that keeps it
            // should copy it.
            callback(event.values)
        }
    }
}
