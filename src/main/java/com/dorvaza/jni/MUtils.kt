/*
 * Wraps native calls from the loaded "mutils" library: reading a serial number, with null turned
 * into an empty string, and opening a UART by path and baud rate.
 */
package com.dorvaza.jni

import java.io.FileDescriptor

object MUtils {
    private var status = 1
    private var flagBase = 1
    private val flag1 = flagBase shl 1
    private val flag2 = flagBase shl 2
    private val flag3 = flagBase shl 3

    /**
     * Runs on first access to the object, so the library is loaded before any external call.
     */
    init {
        System.loadLibrary("mutils")
    }

    fun getSafeSerialNumber(): String = getSerialNumber() ?: ""

    external fun getSerialNumber(): String?

    external fun uartOpen(path: String, baudrate: Int): FileDescriptor
}
