/*
 * Stand-in for the QQ open SDK's IUiListener (com.tencent.tauth, not served; the QQ service is
 * not rebuilt): hears how a QQ request ended.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();
}
