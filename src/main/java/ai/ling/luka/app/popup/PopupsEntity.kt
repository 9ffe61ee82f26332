package ai.ling.luka.app.popup

/**
 * The popups the app shows at start; uri is opened when one is tapped.
 */
data class PopupsEntity(
    val popups: List<Popup>
) {
    data class Popup(
        val id: String,
        val imageUrl: String,
        val uri: String?
    )
}
