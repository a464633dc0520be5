// Stand-in for the QQ open SDK's result callback (com.tencent.tauth, not served by any Maven
// repository here): the four answers FuseShareSDK's listener takes.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
