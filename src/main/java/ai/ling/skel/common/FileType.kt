/*
 * Media kinds that the free-space check maps to a directory and a threshold.
 */
package ai.ling.skel.common

enum class FileType {
    AUDIO,VIDEO
}
