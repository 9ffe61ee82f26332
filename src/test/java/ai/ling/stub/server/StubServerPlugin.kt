package ai.ling.stub.server

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Starts the stand-in server before each test's application is created (the config file in external
 * storage cannot be there yet) and hands its address to the app's setting config_machi url.
 */
class StubServerPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        System.setProperty("config_machi.url", StubServer.start())
    }
}
