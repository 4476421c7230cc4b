// Stand-in for the BS2 client's running upload (com.yy.yycloud.bs2.transfer).
package com.yy.yycloud.bs2.transfer;

public class Upload {
    private final TransferProgress progress = new TransferProgress();

    public TransferProgress getProgress() {
        return progress;
    }
}
