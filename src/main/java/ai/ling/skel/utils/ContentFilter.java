package ai.ling.skel.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Text watcher that removes the characters matching a rule (a regular expression of the
 * characters not allowed) from what is typed, and tells its listeners when it had to.
 */
public class ContentFilter implements TextWatcher {

    /** Told when typed text held characters the rule does not allow. */
    public interface FormWatcherCallback {
        void onIllegalInput();
    }

    /** Called around each filtering; afterFilter returning true keeps the text as typed. */
    public interface Callback {
        void beforeFilter(CharSequence origin);

        boolean afterFilter(boolean sensitive);
    }

    public interface OnIllegalContentListener {
        void onIllegalContent();
    }

    private final EditText editText;
    private final Pattern rule;
    private FormWatcherCallback formCallback;
    private Callback callback;
    private OnIllegalContentListener illegalListener;

    public ContentFilter(EditText editText, String rule) {
        this.editText = editText;
        this.rule = Pattern.compile(rule);
    }

    public void setCallback(FormWatcherCallback callback) {
        formCallback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(Callback callback) {
        this.callback = callback;
    }

    public void setOnIllegalContentListener(OnIllegalContentListener listener) {
        illegalListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (callback != null) callback.beforeFilter(s);
        String origin = s.toString();
        String filtered = rule.matcher(origin).replaceAll("");
        boolean sensitive = !filtered.equals(origin);
        boolean keep = callback != null && callback.afterFilter(sensitive);
        if (!sensitive) return;
        if (formCallback != null) formCallback.onIllegalInput();
        if (illegalListener != null) illegalListener.onIllegalContent();
        if (keep || editText == null) return;
        editText.setText(filtered);
        editText.setSelection(filtered.length());
    }
}
