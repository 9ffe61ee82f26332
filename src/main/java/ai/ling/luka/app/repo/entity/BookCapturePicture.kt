/*
 * Realm-stored record of one captured book page, with its image paths, title and anchor point
 * list. Bitmap, selection and availability are marked @Ignore, so Realm does not store them and
 * they live only on the in-memory object. The file also defines integer capture status codes.
 */
package ai.ling.luka.app.repo.entity

import ai.ling.luka.app.db.entity.CvAnchorPoint
import android.graphics.Bitmap
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.UUID

/**
 * The init block copies the constructor arguments into the stored properties and gives each new
 * object a random UUID as its primary key, so two pages built from the same values still get
 * different keys.
 */
open class BookCapturePicture(
    pageNumber: Int = 0,
    cropImageUri: String? = "",
    originImageUri: String? = "",
    imageTitle: String? = ""
) : RealmObject() {
    // 頁碼
    var pageNumber: Int = 0

    // 裁切過的圖片路徑
    var cropImageUri: String? = ""

    // 原圖路徑
    var originImageUri: String? = ""

    var imageTitle: String? = ""

    @PrimaryKey
    var uuid: String

    var cvAnchorPoints = RealmList<CvAnchorPoint>()

    @Ignore
    var bitmap: Bitmap? =  null

    @Ignore
    var isSelected: Boolean = false

    // 圖片是否可用
    @Ignore
    var isPictureAvailable: Boolean = false

    init {
        this.pageNumber = pageNumber
        this.cropImageUri = cropImageUri
        this.originImageUri = originImageUri
        this.imageTitle = imageTitle
        this.uuid = UUID.randomUUID().toString()
        this.isPictureAvailable = true
    }
}

// 拍攝狀態
val captureStatusCapturing = 0

/**
 * The status values do not follow the listed order: NoInfo is -1 and PartRecord is 5, outside the
 * 0 to 4 run.
 */
val captureStatusNoInfo = -1

val captureStatusNoRecord = 1

val captureStatusPartRecord = 5

val captureStatusStudying = 2

val captureStatusAllSet = 3

val captureStatusUploading = 4
