// Stand-in for the QQ Connect SDK (com.tencent.tauth, not served by any registry; see Tencent).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
