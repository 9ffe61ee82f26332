package ai.ling.luka.app.db.entity

/**
 * 裁剪结果：裁剪后的图像数据、锚点以及原图
 */
class CvCropResult(
    val cropImageData: IntArray,
    val cropImageWidth: Int,
    val cropImageHeight: Int,
    val anchorPoint: List<CvAnchorPoint>,
    val originImage: ByteArray,
    val originImageWidth: Int,
    val originImageHeight: Int
)
