package ai.ling.stub.server

import ai.ling.repo.FileCache
import java.nio.file.Files
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/** One cache directory for the test JVM, as the app keeps one for its life. */
private val testCacheDir by lazy { Files.createTempDirectory("luka-cache").toFile() }

/**
 * Starts the stand-in server before each test's application is created (the config file in external
 * storage cannot be there yet) and hands its address to the app's setting config_machi url. The
 * app's default cache is the run's one from the start, as the app keeps one for its life.
 */
class StubServerPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        System.setProperty("config_machi.url", StubServer.start())
        FileCache.setCacheDir(testCacheDir)
    }
}
