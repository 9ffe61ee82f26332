package ai.ling.lib.skel.config

import ai.ling.lib.skel.props.PrefDelegate

object ServerConfig {
    val apiBaseUrl: String by PrefDelegate("https://api.robot.example")
    val deviceIdForTestEnv: String by PrefDelegate("")  // for devices in testing environment
}
