/*
 * A dispatcher handler that shows a named string resource as a toast on the main thread, for the
 * duration given as the second argument.
 */
package com.duowan.zaltalix.core;

import android.content.res.Resources;

import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.dispatch.Handler2;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

class ToastHandler extends Handler2 {
	final CoreDispatcher outer;

    ToastHandler(CoreDispatcher coreDispatcher, String str, int argCount) {
        super(str, argCount);
        this.outer = coreDispatcher;
    }

    static void showToast(String[] args) {
        // Existing toasts are cancelled first, so the new one replaces them.
        com.github.johnpersano.supertoasts.SuperToast.cancelAllSuperToasts();
		Resources res = AppContext.getResources2();
		int id = res.getIdentifier(args[0], "string", AppContext.getPackageName2());
        // getIdentifier returns 0 for an unknown name, and then nothing is shown.
        if (id != 0) {
			String toast = AppContext.getResources2().getString(id);
            com.github.johnpersano.supertoasts.SuperToast.create(AppContext.getApplication(), toast, parseInt(args[1])).show();
        }
    }

    @Override
    public void handle(String[] args) {
        SubscriptionUtil.runOnMain(() -> showToast(args));
    }
}
