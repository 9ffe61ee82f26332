/*
 * Two outcomes; NimRequestCallback passes -1 for exceptions.
 */
package ai.ling.nim;

public interface ResultCallback<T>{

    void onSuccess(T data);

    void onError(int errorCode, String errorMsg);
}
