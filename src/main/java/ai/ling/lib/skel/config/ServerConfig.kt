/*
 * Read-only server settings whose values are provided by PropertyDelegate, each built with a
 * string argument.
 */
package ai.ling.lib.skel.config

import ai.ling.lib.skel.props.PropertyDelegate

object ServerConfig {
    val apiBaseUrl: String by PropertyDelegate("https://api.robot.example")
    val deviceIdForTestEnv: String by PropertyDelegate("")  // for devices in testing environment
}
