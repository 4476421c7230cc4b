/*
 * Unchecked exception for network failures that carries a numeric errorType alongside the usual
 * message and cause.
 */
package com.duowan.mcbox.serverapi.netgen.lang;

public class NetErrorException extends RuntimeException {

    /**
     * Defaults to 1; only the constructors taking an int change it, and the others leave it at 1.
     */
    public int errorType = 1;

    public NetErrorException() {
        super();
    }

    public NetErrorException(int errorType,String detailMessage) {
        super(detailMessage);
        this.errorType=errorType;
    }

    public NetErrorException(int errorType,String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorType=errorType;
    }

    public NetErrorException(String detailMessage) {
        super(detailMessage);
    }

    public NetErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetErrorException(Throwable throwable) {
        super(throwable);
    }
}
