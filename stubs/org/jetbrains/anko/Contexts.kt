/*
 * Stand-in for Anko's context helpers (org.jetbrains.anko, not served by any registry here):
 * ctx, startActivity with extras given as pairs, long toasts and system services.
 */
package org.jetbrains.anko

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

val Fragment.ctx: Context
    get() = activity

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(activity, T::class.java, params)

fun Context.longToast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

val Context.wifiManager: WifiManager
    get() = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
