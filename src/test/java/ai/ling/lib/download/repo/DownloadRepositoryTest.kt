/*
 * Tests DownloadRepository.download against a MockWebServer that serves a fixed 200,000-byte
 * pattern from the offset in each request's Range header. The server answers offset 0 with 200 and
 * any other offset with 206 and Content-Range. It can send the body in chunks, and it cuts the
 * first response partway while breakFirst is set. Outcome collects the start, error and progress
 * callbacks, and download() polls the main looper until an error arrives or the download has
 * started and the file is full. The cases are resuming a partial file, a chunked body with no
 * length, a broken connection and its retry, and an already complete file plus a 404.
 */
package ai.ling.lib.download.repo

import ai.ling.lib.download.model.DownloadStart
import ai.ling.lib.download.model.ErrorMsg
import ai.ling.lib.download.net.client.ResponseListener
import ai.ling.lib.download.net.service.DownloadService
import android.os.Looper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadRepositoryTest {

    /**
     * A repeating pattern rather than zeros, so bytes written at a wrong offset make the array
     * comparison fail.
     */
    private val content = ByteArray(200_000) { (it % 251).toByte() }
    private val server = MockWebServer()
    /**
     * A concurrent list, because the dispatcher adds to it on server threads while the test thread
     * reads it.
     */
    private val ranges = CopyOnWriteArrayList<String>()
    /**
     * True by default, so only the broken-connection test sees a cut response; the other tests
     * clear it first.
     */
    private var breakFirst = true
    private var chunked = false
    private lateinit var file: File

    @Before
    fun setUp() {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path != "/file.bin") return MockResponse().setResponseCode(404)
                val range = request.getHeader("Range")
                ranges.add(range)
                // Every request is expected to carry bytes=N- (from 0 too); for example,
                // bytes=70000- gives from = 70000.
                val from = range.removePrefix("bytes=").removeSuffix("-").toInt()
                val body = Buffer().write(content, from, content.size - from)
                // A resume gets 206 with a Content-Range such as bytes 70000-199999/200000.
                val response = if (from == 0) MockResponse().setResponseCode(200)
                else MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes $from-${content.size - 1}/${content.size}")
                if (chunked) response.setChunkedBody(body, 8192) else response.setBody(body)
                if (breakFirst) {
                    // Cleared before the response is returned, so only the first response in a
                    // test is cut.
                    breakFirst = false
                    response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
                }
                return response
            }
        })
        server.start()
        // The temp file is deleted at once, so each test starts with the path but no file, unless
        // the test writes one.
        file = File.createTempFile("download", ".bin").also { it.delete() }
    }

    @After
    fun tearDown() {
        server.shutdown()
        file.delete()
    }

    private inner class Outcome : ResponseListener<DownloadStart>, DownloadService.ProgressListener {
        val started = CopyOnWriteArrayList<DownloadStart>()
        val errors = CopyOnWriteArrayList<ErrorMsg>()
        val progress = CopyOnWriteArrayList<Long>()
        /** The file's length each time done is reported. */
        val doneAt = CopyOnWriteArrayList<Long>()
        override fun onSuccess(t: DownloadStart) { started.add(t) }
        override fun onFailure(errorMsg: ErrorMsg) { errors.add(errorMsg) }
        override fun onProgress(totalBytes: Long, contentLength: Long, done: Boolean) {
            progress.add(totalBytes)
            // Records the file's length at the moment done is reported, so a test can check that
            // done arrives only after every byte is on disk.
            if (done) doneAt.add(file.length())
        }
    }

    /** Runs one download and waits until it failed, or started and wrote the whole file. */
    private fun download(path: String = "/file.bin"): Outcome {
        val outcome = Outcome()
        DownloadRepository.download(server.url(path).toString(), file, outcome, outcome)
        val deadline = System.currentTimeMillis() + 20_000
        // Ends on any error, or once started is reported and the file has reached 200,000 bytes;
        // the main looper is idled because callbacks can be posted to it, and the deadline is 20
        // s.
        while (outcome.errors.isEmpty() && (outcome.started.isEmpty() || file.length() < content.size)) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "download did not finish" }
            Thread.sleep(10)
        }
        return outcome
    }

    @Test
    fun fileThatStoppedPartwayIsResumedWithProgress() {
        breakFirst = false
        // With 70,000 bytes on disk, the test expects a request for bytes=70000- and a last
        // progress of 200,000 - 70,000 = 130,000, so progress counts this session's bytes only.
        file.writeBytes(content.copyOf(70_000))
        val outcome = download()
        assertTrue(outcome.errors.isEmpty())
        assertEquals(1, outcome.started.size)
        assertEquals(listOf("bytes=70000-"), ranges)
        assertEquals(content.size - 70_000L, outcome.progress.last())
        // done is reported once, when the whole file is written
        assertEquals(listOf(content.size.toLong()), outcome.doneAt)
        assertArrayEquals(content, file.readBytes())
    }

    @Test
    fun fileSentInChunksWithoutItsLengthIsDownloaded() {
        breakFirst = false
        // Chunks of 8192 bytes are sent without a Content-Length, so the download cannot know the
        // size in advance.
        chunked = true
        assertTrue(download().errors.isEmpty())
        assertArrayEquals(content, file.readBytes())
    }

    @Test
    fun brokenConnectionIsReportedAndTheRetryCompletes() {
        // The error code is read from the ErrorMsg's toString text and must be 1 for the cut
        // connection.
        assertEquals(1, download().errors.single().let { it.toString().substringAfter("errorCode=").substringBefore(",").toInt() })
        // what arrived before the break is kept, and the retry asks for the rest
        val kept = file.length()
        // The partial file must hold some bytes but not all of them.
        assertTrue(kept in 1 until content.size)
        assertTrue(download().errors.isEmpty())
        // ranges[0] was the cut request, so ranges[1] is the retry, which must start exactly at
        // the kept length.
        assertEquals("bytes=$kept-", ranges[1])
        assertArrayEquals(content, file.readBytes())
    }

    @Test
    fun completeFileAndHttpErrorsComeBackAsErrorCodes() {
        // The whole file is on disk, so the request is for bytes=200000-, which the server answers
        // with 206 and an empty body.
        file.writeBytes(content)
        breakFirst = false
        // the server answers the range past the end with an empty body; the full file is reported
        assertEquals(listOf(ErrorMsg(0, "文件已经下载")), download().errors)
        assertEquals(listOf(ErrorMsg(404, "Client Error")), download("/missing.bin").errors)
    }
}
