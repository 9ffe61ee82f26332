/*
 * Realm-persisted record of a captured book: its metadata, pictures, tags and checksums, plus
 * fields that track its upload. The constructor takes only the primary key. The init block fills
 * the rest with empty strings and empty Realm lists, sets updatedAt to zero, marks the upload
 * record as succeeded and stamps the current user's id.
 */
package ai.ling.luka.app.repo.entity

import ai.ling.luka.app.db.entity.StringWrapper
import ai.ling.luka.app.repo.UserRepository

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class BookCaptureBook(

        bookUuid: String = "",

        ) : RealmObject() {

    /**
     * Primary key, so Realm keeps one row per bookUuid.
     */
    @PrimaryKey
    var bookUuid: String
    var bookId: String?
    var isbn: String
    var childId: String
    var bookName: String?
    var pressName: String?
    var coverUrl: String?
    var captureStatus: Int = 0
    var isContentIllegal: Boolean = false
    var pictures: RealmList<BookCapturePicture>
    var bookTags: RealmList<StringWrapper>
    var coverName: String
    var imageZipMd5: String
    var contentJsonMd5: String
    var contentUrl: String

    //region 上传辅助数据
    var isUploadingRecord: Boolean = false
    var uploadProgress: Int = 0
    var isUploadRecordSucceed: Boolean
    var updatedAt: Int?
    var userId: String?
    //endregion


    init {
        this.bookUuid = bookUuid
        bookId = ""
        isbn = ""
        childId = ""
        bookName = ""
        pressName = ""
        coverUrl = ""
        pictures = RealmList<BookCapturePicture>()
        bookTags = RealmList<StringWrapper>()
        coverName = ""
        imageZipMd5 = ""
        contentJsonMd5 = ""
        contentUrl = ""
        isUploadRecordSucceed = true
        updatedAt = 0
        // Read once, at construction, so the record keeps whichever user was current then; null if
        // no user entity is set.
        userId = UserRepository.userEntity?.userId
    }
}
