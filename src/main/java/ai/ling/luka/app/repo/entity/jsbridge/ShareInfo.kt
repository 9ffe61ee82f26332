package ai.ling.luka.app.repo.entity.jsbridge

/**
 * A null or blank type counts as a link; unknown types like "image" make all three flags false.
 */
data class ShareInfo(
    val title: String?,
    val desc: String?,
    val thumb: String?,
    val type: String?,
    val dataUrl: String?,
    val targetUrl: String?
) {
    // Getters always derive from type; the stored values are never read back.
    var isLink: Boolean = true
        get() = type == "link" || type.isNullOrBlank()
    var isAudio: Boolean = false
        get() = type == "music"
    var isVideo: Boolean = false
        get() = type == "video"
}
