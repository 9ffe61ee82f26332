/*
 * Opens the signup agreement URL through LukaUriDispatcher, using the context of the text view the
 * handler was built with.
 */
package ai.ling.luka.app.unit.register

import ai.ling.luka.app.constant.ApiConfig
import ai.ling.luka.app.manager.LukaUriDispatcher
import android.view.View
import android.widget.TextView

internal class AgreementLinkClick(private val textView: TextView) : Function1<View?, Unit> {
    override fun invoke(view: View?) {
        LukaUriDispatcher.open(textView.context, ApiConfig.signupUrl, "")
    }
}
