// Stand-in for the BS2 client's progress event kinds (com.yy.yycloud.bs2.event).
package com.yy.yycloud.bs2.event;

public enum ProgressEventType {
    TRANSFER_STARTED_EVENT,
    REQUEST_BYTE_TRANSFER_EVENT,
    TRANSFER_COMPLETED_EVENT,
    TRANSFER_FAILED_EVENT
}
