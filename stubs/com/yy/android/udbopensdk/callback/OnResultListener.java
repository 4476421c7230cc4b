/*
 * Stand-in for com.yy.android.udbopensdk.callback.OnResultListener of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk: the app's listener for one SDK call.
 */
package com.yy.android.udbopensdk.callback;

public interface OnResultListener {

    void onResult(IUdbResult result);

    void onFail(String reason);
}
