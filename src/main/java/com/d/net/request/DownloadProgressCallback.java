/*
 * A progress callback whose status is a StoreStatus that tracks a fixed total size and a running
 * count of received bytes.
 */
package com.d.net.request;

/**
 * 下载进度回调。
 * 
 */
public interface DownloadProgressCallback extends ProgressCallback<DownloadProgressCallback.StoreStatus> {

    public class StoreStatus {

        private long totalSize;
        private long receivedSize;

        public StoreStatus(long totalSize) {
            this.totalSize = totalSize;
            this.receivedSize = 0;
        }

        /**
         * @return 数据总大小
         */
        public long getTotalSize() {
            return totalSize;
        }

        /**
         * The argument is added as a delta, not stored as a new total.
         */
        public void addReceivedSize(long receivedSize) {
            this.receivedSize += receivedSize;
        }

        /**
         * @return 以接受数据大小
         */
        public long getReceivedSize() {
            return receivedSize;
        }

        /**
         * @return 进度：0-100
         */
        public long getPercent() {
            // Integer division truncates; for example, 250 received of 1000 gives 25. A total size
            // of zero throws ArithmeticException.
            return (getReceivedSize()) * 100 / getTotalSize();
        }

        @Override
        public String toString() {
            return String.format("StoreStatus-->totalSize:%1$d  receivedSize:%2$d", totalSize, receivedSize);
        }

    }
}
