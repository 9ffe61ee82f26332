/*
 * Holds one guide entry's message, resource ids, JSON path and optional sound id.
 */
package ai.ling.luka.app.view

class GuideMessage(
    val message: String,
    val nameRes: Int,
    val lableTextRes: Int,
    val iconRes: Int,
    val jsonPath: String,
    private val soundRes: Int = 0
)
