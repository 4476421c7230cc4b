// Stand-in for the listener of RxTaishan (com.lengyue524.rxtaishan, shrunk name a_2), which no
// registry serves: a(bytes) gets the compressed picture, a() the end, a(Throwable) a failure.
package com.lengyue524.rxtaishan;

public abstract class a_2 {
    public abstract void a(byte[] data);

    public abstract void a();

    public abstract void a(Throwable e);
}
