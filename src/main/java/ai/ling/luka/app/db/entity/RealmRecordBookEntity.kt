package ai.ling.luka.app.db.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A book the user recorded on this device. id is the book id; createdAt is the recording time as a
 * number string, compared with the server's recordTime. Defaults on every parameter give the
 * no-argument constructor Realm needs.
 */
open class RealmRecordBookEntity(
    @PrimaryKey var id: String = "",
    var userId: String = "",
    var childId: String = "",
    var md5: String = "",
    var createdAt: String = "",
    var name: String? = null,
    var coverUrl: String? = null,
    var cacheDirName: String? = null,
    var needUpload: Boolean = false,
    var needDownload: Boolean = false,
    var isCapturePicture: Boolean = false
) : RealmObject()
