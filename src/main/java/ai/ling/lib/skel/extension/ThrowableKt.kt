/*
 * Returns a throwable's message, or its toString() when the message is null.
 */
package ai.ling.lib.skel.extension

fun Throwable.messageOf(): String = message ?: toString()
