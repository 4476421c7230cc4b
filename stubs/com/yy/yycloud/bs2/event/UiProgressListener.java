// Stand-in for the BS2 client's progress listener (com.yy.yycloud.bs2.event); its calls arrive on
// the main thread.
package com.yy.yycloud.bs2.event;

import com.yy.yycloud.bs2.transfer.PersistableTransfer;

public abstract class UiProgressListener {
    public abstract void HandleProgressChanged(ProgressEvent progressEvent);

    public abstract void HandlePersistableTransfer(PersistableTransfer persistableTransfer);
}
