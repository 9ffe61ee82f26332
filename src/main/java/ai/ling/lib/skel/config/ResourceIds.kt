package ai.ling.lib.skel.config

object ResourceIds {
    private var id = 2131361791
    private var id1 = id - 1
    private val id2 = id - 2
    private val id3 = id - 3
    private val idStrFormat = 2131361536

    fun getSecondaryId() = id1

    // view tag key under which a screen's root layout holds the screen
    val screenTagKey get() = id
}
