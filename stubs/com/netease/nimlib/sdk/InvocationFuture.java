/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib, not served by any registry here): see
 * NIMClient for what the stand-in does.
 */
package com.netease.nimlib.sdk;

/** The result of a call; the callback runs on the main thread once the call is done. */
public class InvocationFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private boolean ok;
    private T result;
    private int code;

    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) {
            report();
        }
    }

    synchronized void succeed(T result) {
        this.result = result;
        finish(true, 200);
    }

    synchronized void fail(int code) {
        finish(false, code);
    }

    private void finish(boolean ok, int code) {
        this.ok = ok;
        this.code = code;
        done = true;
        report();
    }

    private void report() {
        final RequestCallback<T> target = callback;
        if (target == null) {
            return;
        }
        callback = null;
        NIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    target.onSuccess(result);
                } else {
                    target.onFailed(code);
                }
            }
        });
    }
}
