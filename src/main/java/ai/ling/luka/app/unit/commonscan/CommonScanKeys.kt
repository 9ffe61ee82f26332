/*
 * String keys and values for passing the scan type and result.
 */
package ai.ling.luka.app.unit.commonscan

object CommonScanKeys {
    val keyScanType = "key_scan_type"
    val qrCodeType  = "type_qr_code"
    val barCodeType = "type_bar_code"

    val resultCode = "result_code"
}
