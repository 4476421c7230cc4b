// Stand-in for the BS2 client's transfer progress (com.yy.yycloud.bs2.transfer).
package com.yy.yycloud.bs2.transfer;

public class TransferProgress {
    private volatile long total;
    private volatile long transferred;

    void update(long transferred, long total) {
        this.transferred = transferred;
        this.total = total;
    }

    public long getTotalBytesToTransfer() {
        return total;
    }

    public double getPercentTransferred() {
        return total == 0 ? 0 : 100.0 * transferred / total;
    }
}
