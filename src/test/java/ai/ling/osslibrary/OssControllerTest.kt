/*
 * Checks that OssController uploads a file as a PUT under the configured prefix and reports
 * progress. A MockWebServer serves as the HTTP proxy, so the request meant for the endpoint host
 * arrives there. The test inspects the request line, the security-token header and the body size,
 * plus the last progress values reported.
 */
package ai.ling.osslibrary

import ai.ling.osslibrary.controller.OssController
import ai.ling.osslibrary.entity.OssEntity
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OssControllerTest {

    @Test
    fun fileIsPutUnderThePrefixWithProgress() {
        val server = MockWebServer()
        // One response is queued, with ETag and request-id headers, for the single PUT.
        server.enqueue(MockResponse().setHeader("ETag", "\"e\"").setHeader("x-oss-request-id", "r1"))
        server.start()
        // the OSS client reaches the endpoint host through the loopback server as its HTTP proxy
        System.setProperty("http.proxyHost", "localhost")
        System.setProperty("http.proxyPort", server.port.toString())
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "cover.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        // Credentials, endpoint, bucket and putPrefix are all set here, before uploadFile.
        OssController.initOssClient(context, OssEntity(
            accesskeysecret = "secret", accesskeyid = "id", securitytoken = "sts",
            endpoint = "http://oss.test", bucket = "books", putPrefix = "children/7/"))
        var progress = 0L to 0L
        // progress keeps only the last (sent, total) pair reported.
        OssController.uploadFile("pages", file) { sent, total -> progress = sent to total }

        // takeRequest blocks until the server has received the upload.
        System.clearProperty("http.proxyHost")
        val request = server.takeRequest()
        server.shutdown()
        // The expected path is putPrefix "children/7/", then the folder "pages", then the file
        // name, on the endpoint host.
        assertEquals("PUT http://oss.test/children/7/pages/cover.jpg HTTP/1.1", request.requestLine)
        assertEquals("sts", request.getHeader("x-oss-security-token"))
        assertEquals(3000L, request.bodySize)
        // The file's 3000 bytes are the whole body, and the last progress report must be 3000 of
        // 3000.
        assertEquals(3000L to 3000L, progress)
    }
}
