package ai.ling.lib.skel.extension

/**
 * Big endian for short.
 */
fun ByteArray.bytesToShort(): Short {
    assert(size == 2)
    // Masking stops sign extension: [0x12, 0xF4] gives 0x12F4.
    return ((this[0].toInt() and 0xFF shl 8) or (this[1].toInt() and 0xFF)).toShort()
}
