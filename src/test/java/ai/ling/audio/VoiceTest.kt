/*
 * Tests the recording and playback helpers under Robolectric's paused main looper. The first test
 * records AMR while advancing the clock by 2000 ms. It expects the success callback to report that
 * length and an .amr file, then plays the file back through ShadowMediaPlayer and expects prepared
 * and then completed. The second test makes the shadow player throw on a path and expects the
 * exception's message in onError. The third expects AudioRecorder2 to report exactly one error
 * when it is started again while already recording.
 */
package ai.ling.audio

import ai.ling.skel.media.AudioRecorder2
import ai.ling.skel.media.RecordType
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VoiceTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Moves the main looper's clock forward so timed callbacks fire without real waiting.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun recordedFileIsPlayed() {
        var recorded: Pair<File?, Long>? = null
        val recorder = NImRecordHelper(NImRecordHelper.Builder(context).recordType(NImRecordHelper.RecordType.AMR)
            .callbacks(NImRecordHelper.RecordCallbacks().apply { onSuccess = { file, ms, _ -> recorded = file to ms } }))
        recorder.start()
        idleFor(2000)
        recorder.start()
        recorder.stop()
        val file = recorded!!.first!!
        // The reported length follows the looper clock that idleFor(2000) advanced, not real time.
        assertEquals(2000L, recorded!!.second)
        assertEquals("amr", file.extension)

        // MediaInfo(1500, 0) gives the shadow player a 1500 ms clip that prepares at once; without
        // an entry for this path, the shadow player has no data to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(1500, 0))
        val events = mutableListOf<String>()
        val player = AudioPlayerHelper(context)
        player.setCallbacks(AudioPlayerHelper.PlayCallbacks().apply {
            onPrepared = { events += "prepared" }
            onCompletion = { events += "completed" }
        })
        player.setDataSource(file.path)
        player.start()
        // 2000 ms passes the 1500 ms clip length, so both callbacks have fired by the assertion.
        idleFor(2000)
        assertEquals(listOf("prepared", "completed"), events)
    }

    @Test
    fun aFileThatCannotBePlayedReportsAnError() {
        var error: String? = null
        val player = AudioPlayerHelper(context)
        player.setCallbacks(AudioPlayerHelper.PlayCallbacks().apply { onError = { error = it } })
        ShadowMediaPlayer.addException(DataSource.toDataSource("/missing.aac"), java.io.IOException("no file"))
        player.setDataSource("/missing.aac")
        player.start()
        // No idling comes before this check, so the error is expected to reach onError during
        // start itself.
        assertEquals("no file", error)
    }

    @Test
    fun secondStartWhileRecordingIsRefused() {
        val errors = mutableListOf<Int>()
        val recorder = AudioRecorder2(context, RecordType.AAC, 60)
        recorder.cacheDir = context.cacheDir
        recorder.onError = { errors += it }
        recorder.start("a")
        recorder.start("b")
        // Only the second start is refused, so the list holds exactly one code.
        assertEquals(listOf(-1000), errors)
    }
}
