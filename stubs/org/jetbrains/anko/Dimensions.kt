/*
 * Stand-in for Anko's dimension helpers (org.jetbrains.anko, not served by any registry here):
 * dip and sp convert to pixels with the display density, dimen reads a dimension resource.
 */
package org.jetbrains.anko

import android.app.Fragment
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics

fun Context.dip(value: Int): Int = (value * displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * displayMetrics.density).toInt()
fun Context.sp(value: Int): Int = (value * displayMetrics.scaledDensity).toInt()

fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)
fun View.sp(value: Int): Int = context.sp(value)
fun View.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)

fun Fragment.dip(value: Int): Int = activity.dip(value)
fun Fragment.dip(value: Float): Int = activity.dip(value)
