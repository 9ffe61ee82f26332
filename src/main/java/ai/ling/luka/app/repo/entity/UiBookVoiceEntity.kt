package ai.ling.luka.app.repo.entity

import java.io.Serializable

/**
 * The tag of a recorded (UGC) voice.
 */
const val voiceTagUgc = "ugc"

const val pageTypeDetail = 0
const val pageTypeRecord = 1

/**
 * A voice as the book detail lists it: an original voice, or a recording whose mine tells if the
 * current user made it.
 */
data class UiBookVoiceEntity(
    val userId: String,
    val childId: String,
    val bookId: String,
    val name: String,
    val tag: String,
    val url: String?,
    val ugcId: String?,
    var isSelected: Boolean,
    val mine: Boolean?,
    val canFollow: Boolean
) : Serializable {
    /**
     * The local copy of the recording is kept under ugcDir.
     */
    var ugcDir: String? = null

    /**
     * A recording: tagged voiceTagUgc, with no follow mode.
     */
    constructor(
        userId: String,
        childId: String,
        bookId: String,
        name: String,
        ugcDir: String,
        url: String?,
        ugcId: String?,
        isSelected: Boolean,
        mine: Boolean?
    ) : this(userId, childId, bookId, name, voiceTagUgc, url, ugcId, isSelected, mine, false) {
        this.ugcDir = ugcDir
    }
}
