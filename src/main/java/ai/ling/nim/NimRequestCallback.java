/*
 * Adapts NIM's three-outcome RequestCallback to the two-outcome ResultCallback. Success passes
 * through; a failure code becomes onError with an empty message, and an exception becomes onError
 * with -1 and its message. Failures are logged even when no callback is given.
 */
package ai.ling.nim;

import android.util.Log;

import com.netease.nimlib.sdk.RequestCallback;

public class NimRequestCallback<T> implements RequestCallback<T> {

    private final ResultCallback<T> callback;

    public NimRequestCallback() {
        this(null);
    }

    public NimRequestCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(T param) {
        if (callback != null) {
            callback.onSuccess(param);
        }
    }

    @Override
    public void onFailed(int code) {
        Log.d("LING", "云信请求失败: " + code);
        if (callback != null) {
            callback.onError(code, "");
        }
    }

    @Override
    public void onException(Throwable exception) {
        Log.d("LING", "云信请求异常: " + exception.getMessage());
        if (callback != null) {
            callback.onError(-1, exception.getMessage());
        }
    }
}
