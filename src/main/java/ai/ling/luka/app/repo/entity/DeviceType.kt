/*
 * Maps each of five device constants to a lowercase string type.
 */
package ai.ling.luka.app.repo.entity

enum class DeviceType(val type: String) {
    LUKA("luka"), LUKABABY("lukababy"), LUKAPRO("lukapro"), MACHI_B("machi_b"), MACHI_R("machi_r")
}
