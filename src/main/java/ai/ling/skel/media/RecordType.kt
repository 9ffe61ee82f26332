/*
 * Pairs MediaRecorder output-format and audio-encoder constants with a file suffix; both presets
 * encode AAC into ".aac" files.
 */
package ai.ling.skel.media

import android.media.MediaRecorder

enum class RecordType(
    private val outputFormat: Int, private val encoder: Int, public val suffix: String
) {
    AAC(2, MediaRecorder.AudioEncoder.AAC, ".aac"),
    AAC_ADTS(MediaRecorder.OutputFormat.AAC_ADTS, MediaRecorder.AudioEncoder.AAC, ".aac");

    fun getOutputFormat(): Int {
        return outputFormat
    }

    fun getEncoder(): Int {
        return encoder
    }
}
