package ai.ling.luka.app.view.titlebar

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

/** The keyboard's search key runs the title bar's onSearchClick with the typed text. */
class SearchEditorActionListener(private val editText: EditText, private val titleBar: SearchTitleBar) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        titleBar.onSearchClick(editText.text.toString())
        return true
    }
}
