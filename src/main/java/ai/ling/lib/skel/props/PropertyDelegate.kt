/*
 * Reads a delegated property from PropertiesStore under the property's name. The store getter is
 * chosen by the runtime type of the default value, and the default is passed to that getter.
 */
package ai.ling.lib.skel.props

import android.os.Parcelable
import java.io.Serializable
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.javaType

/**
 * Specialized implementation of delegate for property persistency
 */
class PropertyDelegate<T>(private val defaultValue: T) {

    /**
     * Branch order matters. A boxed Boolean, Int or Long is also Serializable, so those three must
     * be matched first to reach their typed getters. A null default matches no branch and throws,
     * like any other unsupported type.
     */
    operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        @Suppress("UNCHECKED_CAST")
        return when (defaultValue) {
            is Boolean -> PropertiesStore.getBoolean(property.name, defaultValue)
            is Int -> PropertiesStore.getInt(property.name, defaultValue)
            is Long -> PropertiesStore.getLong(property.name, defaultValue)
            is String -> PropertiesStore.getProperty(property.name, defaultValue)
            is Serializable, is Parcelable, is PropertyType -> PropertiesStore.getObject(
                property.name,
                property.returnType.javaType,
                defaultValue
            )
            else -> throw UnsupportedOperationException("cannot apply Prop delegate to type ${property.returnType}")
        } as T
    }
}
