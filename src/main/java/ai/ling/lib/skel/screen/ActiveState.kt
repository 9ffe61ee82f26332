package ai.ling.lib.skel.screen

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A screen setting: reads give the initial value until one is set.
 */
class ActiveState<T>(private var value: T) : ReadWriteProperty<Any, T> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        this.value = value
    }
}
