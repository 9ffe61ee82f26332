/*
 * Mutable holder pairing image pixel data with measurement fields and boolean flags, all zero or
 * false until a caller sets them.
 */
package ai.ling.cv

class BookContourInfo(m_image_data: IntArray) {
    /**
     * Holds the passed array itself, not a copy.
     */
    var m_image_data: IntArray = m_image_data
    var m_nArea: Int = 0
    var m_nLightVal: Int = 0
    var m_fSlope: Float = 0.0f
    var m_bIsBias: Boolean = false
    var m_bIsSmall: Boolean = false
    var m_bIsLowFeature: Boolean = false
    var m_nWidth: Int = 0
    var m_nHeight: Int = 0
    var m_nChannels: Int = 0
    var m_nFeatPointNum: Int = 0
    var m_bIsLowLight: Boolean = false
}
