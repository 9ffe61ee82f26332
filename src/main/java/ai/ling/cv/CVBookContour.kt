package ai.ling.cv

/**
 * Book contour detection on camera frames (NV21), done in the native library "bookcontour".
 * Corners are four x,y pairs: top-left, top-right, bottom-right, bottom-left.
 */
class CVBookContour {

    companion object {
        init {
            System.loadLibrary("bookcontour")
        }
    }

    /**
     * Fills corners with the book found in the frame; returns -1 when none is found.
     */
    external fun getBookContourInfo(data: ByteArray, width: Int, height: Int, mode: Int, rotation: Int, corners: IntArray): Int

    /**
     * Cuts the area inside corners out of the frame into info (m_image_data as ARGB pixels,
     * m_nWidth, m_nHeight); returns -1 when the area is empty or does not fit info.
     */
    external fun getTransformImageYUV(data: ByteArray, width: Int, height: Int, mode: Int, corners: IntArray, info: BookContourInfo): Int
}
