// Stand-in for the BS2 client's progress event (com.yy.yycloud.bs2.event).
package com.yy.yycloud.bs2.event;

public class ProgressEvent {
    private final ProgressEventType type;
    private final long bytes;

    public ProgressEvent(ProgressEventType type, long bytes) {
        this.type = type;
        this.bytes = bytes;
    }

    public ProgressEventType getEventType() {
        return type;
    }

    public long getBytesTransferred() {
        return bytes;
    }
}
