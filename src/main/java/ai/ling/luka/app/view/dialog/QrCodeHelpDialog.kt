package ai.ling.luka.app.view.dialog

import android.view.View
import android.widget.TextView

/** Wi-Fi help pages before the QR code is shown: a banner of pictures, each page with its title. */
class QrCodeHelpDialog : BaseCenterDialog() {

    val bannerId = View.generateViewId()

    lateinit var titleView: TextView

    var titles: List<String> = emptyList()

    init {
        setViewGenerator { QrCodeHelpDialogContent(this@QrCodeHelpDialog).invoke(this) }
    }

    fun setHintList(hints: List<String>) {
        titles = hints
    }

    fun setOnDismiss(onDismiss: () -> Unit) {
        dismissCallback = onDismiss
    }
}
