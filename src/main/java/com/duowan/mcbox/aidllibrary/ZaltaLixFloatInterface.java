/*
 * Declares a Binder interface with twenty calls that another process uses to drive and query a
 * floating overlay and a game session. It can set the float's mode, position, bounds, text and
 * labels, hide it, read status flags, sizes, config and personal info, report events and register
 * two callback binders. asInterface gives a caller either the local stub or a ZaltaLixFloatProxy.
 * The proxy writes arguments into a Parcel under a transaction code, and the stub's onTransact
 * reads them back in the same order, calls the abstract method its subclass implements and writes
 * any result back. Transaction codes 1 to 20 and the descriptor string form the contract between
 * the two sides, so changing either on one side alone breaks the pairing.
 */
package com.duowan.mcbox.aidllibrary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.zaltalix.core.model.MyPersonalInfo;

public interface ZaltaLixFloatInterface extends IInterface {

    abstract class ZaltaLixFloatStub extends Binder implements ZaltaLixFloatInterface {
        public ZaltaLixFloatStub() {
            // The descriptor spells InterFace with a capital F, unlike the Java type name. The
            // constructor, asInterface, every onTransact case and every proxy call use this exact
            // string, and enforceInterface rejects any token that differs, so all of them must
            // keep it character for character.
            attachInterface(this, "com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
        }

        /**
         * Returns null for a null binder. It returns the stub itself when the binder lives in this
         * process and implements this interface, and otherwise returns a new proxy that forwards
         * every call through transact.
         */
        public static ZaltaLixFloatInterface asInterface(IBinder binder) {
            ZaltaLixFloatInterface result;
            if (binder == null) {
                result = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                if (localInterface != null && (localInterface instanceof ZaltaLixFloatInterface)) {
                    result = (ZaltaLixFloatInterface) localInterface;
                } else {
                    result = new ZaltaLixFloatProxy(binder);
                }
            }
            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean flag = true;
            switch (code) {
                case 1:
                    // Each case first checks the token the proxy wrote with writeInterfaceToken; a
                    // mismatch throws before any argument is read or any method is called.
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    setFloatMode(data.readInt());
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // Results are written after writeNoException because the proxy calls
                    // readException first and reads the payload afterwards. Writing the value
                    // before the header would make the proxy misread both.
                    GameConfigParams gameConfigParams = getGameConfigParams();
                    reply.writeNoException();
                    // The presence flag is 1 followed by the object, or 0 for null, and the proxy
                    // turns a 0 back into null. The flag 1 passed to writeToParcel is
                    // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a return
                    // value.
                    if (gameConfigParams != null) {
                        reply.writeInt(1);
                        gameConfigParams.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case 3:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    int status = getStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    break;
                case 4:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    boolean floatShowing = isFloatShowing();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
                    // non-zero int as true.
                    if (floatShowing) {
                        reply.writeInt(1);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case 5:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    boolean floatEnabled = isFloatEnabled();
                    reply.writeNoException();
                    if (floatEnabled) {
                        reply.writeInt(1);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case 6:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    boolean gameRunning = isGameRunning();
                    reply.writeNoException();
                    if (gameRunning) {
                        reply.writeInt(1);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case 7:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // The incoming binder is wrapped with asInterface. A callback from another
                    // process therefore arrives as a proxy, one from this process arrives as the
                    // original object, and a null binder registers null.
                    registerPlayersCallback(OnGetPlayersInfoCallback.OnGetPlayersInfoCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case 8:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // The float listener is wrapped the same way through
                    // RemoteListener.Stub.asInterface, so a null binder also arrives as null.
                    registerFloatCallback(RemoteListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case 9:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    int mode = getCurrentMode();
                    reply.writeNoException();
                    reply.writeInt(mode);
                    break;
                case 10:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    int size = getFloatSize();
                    reply.writeNoException();
                    reply.writeInt(size);
                    break;
                case 11:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // Java evaluates arguments left to right, so the long is read before the
                    // string, which is the order the proxy's reportEvent writes them in.
                    reportEvent(data.readLong(), data.readString());
                    reply.writeNoException();
                    break;
                case 12:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    hideFloat();
                    reply.writeNoException();
                    break;
                case 13:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    MyPersonalInfo personalInfo = getPersonalInfo();
                    reply.writeNoException();
                    if (personalInfo != null) {
                        reply.writeInt(1);
                        personalInfo.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case 14:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // Reads x and then y, the order setFloatPosition writes them. Both values are
                    // ints, so swapping the writes on either side would silently swap the
                    // coordinates rather than fail.
                    setFloatPosition(data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case 15:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // The three ints are read as x, y, size. A proxy call setFloatBounds(10, 20,
                    // 64) arrives here as setFloatBounds(10, 20, 64) only because both sides keep
                    // this order.
                    setFloatBounds(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case 16:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    showFloatText(data.readString());
                    reply.writeNoException();
                    break;
                case 17:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // The two ints must be read before the string, since the proxy writes them
                    // first; reading the string first would consume the wrong bytes.
                    setFloatText(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                case 18:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    int playerState = getPlayerState();
                    reply.writeNoException();
                    reply.writeInt(playerState);
                    break;
                case 19:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // createStringArray returns null when the sender wrote a null array, so
                    // setFloatLabels here, and removeFloatLabels in case 20, can receive null as
                    // well as an empty array.
                    String[] labels = data.createStringArray();
                    setFloatLabels(labels);
                    reply.writeNoException();
                    break;
                case 20:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    String[] labelsToRemove = data.createStringArray();
                    removeFloatLabels(labelsToRemove);
                    reply.writeNoException();
                    break;
                // IBinder.INTERFACE_TRANSACTION is answered with the descriptor and no token
                // check, as in the players callback.
                case 1598968902:
                    reply.writeString("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    break;
                default:
                    flag = super.onTransact(code, data, reply, flags);
                    break;
            }
            return flag;
        }

        /**
         * Forwards each call to the remote stub. Each method obtains two pooled Parcels, writes
         * the token and its arguments, calls transact synchronously with flags 0, reads any result
         * after readException, and recycles both Parcels in finally even when an exception is
         * thrown.
         */
        private static class ZaltaLixFloatProxy implements ZaltaLixFloatInterface {
            private IBinder remote;

            ZaltaLixFloatProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public GameConfigParams getGameConfigParams() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    remote.transact(2, data, reply, 0);
                    // readException rethrows a failure reported by the stub, so the presence flag
                    // and the object body are read only when the call succeeded.
                    reply.readException();
                    GameConfigParams gameConfigParams = null;
                    // Any non-zero flag means an object follows, and CREATOR rebuilds it from the
                    // reply's current read position; a 0 leaves the result null.
                    if (reply.readInt() != 0) {
                        gameConfigParams = GameConfigParams.CREATOR.createFromParcel(reply);
                    }
                    return gameConfigParams;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFloatMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    data.writeInt(mode);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The return inside try still runs the finally block, so both Parcels are
                    // recycled before the method exits.
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFloatPosition(int x, int y) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    data.writeInt(x);
                    data.writeInt(y);
                    remote.transact(14, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFloatBounds(int x, int y, int size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    data.writeInt(x);
                    data.writeInt(y);
                    data.writeInt(size);
                    remote.transact(15, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFloatText(int x, int y, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    data.writeInt(x);
                    data.writeInt(y);
                    data.writeString(text);
                    remote.transact(17, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportEvent(long value, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    data.writeLong(value);
                    data.writeString(message);
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerPlayersCallback(OnGetPlayersInfoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // A null callback is sent as a null binder, which the stub's asInterface turns
                    // back into null.
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    // writeStrongBinder sends a binder reference rather than the object's
                    // contents, so the other process can later call back into this callback
                    // object.
                    data.writeStrongBinder(binder);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerFloatCallback(RemoteListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    IBinder binder = null;
                    if (listener != null) {
                        binder = listener.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showFloatText(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    data.writeString(text);
                    remote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFloatLabels(String[] labels) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // writeStringArray records the length before the elements, which keeps null
                    // and empty arrays distinct when the stub reads them with createStringArray.
                    data.writeStringArray(labels);
                    remote.transact(19, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so writing a proxy into
                // another Parcel sends the original remote object.
                return remote;
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // The int is returned exactly as the stub wrote it; nothing in this class
                    // gives meaning to particular status values.
                    int status = reply.readInt();
                    return status;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeFloatLabels(String[] labels) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    data.writeStringArray(labels);
                    remote.transact(20, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isFloatShowing() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    // Any non-zero int becomes true, which matches the stub's 1 or 0 encoding.
                    boolean result = false;
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isFloatEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    boolean result = false;
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isGameRunning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    boolean result = false;
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCurrentMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // Code 9 pairs with case 9 in onTransact. The proxy methods are not in code
                    // order, so the code number, not the method's position, links each proxy
                    // method to its stub case.
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    int mode = reply.readInt();
                    return mode;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getFloatSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                    int size = reply.readInt();
                    return size;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void hideFloat() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public MyPersonalInfo getPersonalInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                    MyPersonalInfo personalInfo = null;
                    if (reply.readInt() != 0) {
                        // Decodes a null or an object in the same way as getGameConfigParams, here
                        // using MyPersonalInfo.CREATOR.
                        personalInfo = MyPersonalInfo.CREATOR.createFromParcel(reply);
                    }
                    return personalInfo;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPlayerState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterFace");
                    // Code 18 returns a single int read straight from the reply after
                    // readException.
                    remote.transact(18, data, reply, 0);
                    reply.readException();
                    int playerState = reply.readInt();
                    return playerState;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * These declarations are not in transaction-code order. Adding a method means choosing an
     * unused code and adding both a case in onTransact and a proxy method that sends that code.
     */
    void setFloatMode(int mode) throws RemoteException;

    GameConfigParams getGameConfigParams() throws RemoteException;

    int getStatus() throws RemoteException;

    boolean isGameRunning() throws RemoteException;

    boolean isFloatShowing() throws RemoteException;

    boolean isFloatEnabled() throws RemoteException;

    int getCurrentMode() throws RemoteException;

    int getFloatSize() throws RemoteException;

    MyPersonalInfo getPersonalInfo() throws RemoteException;

    int getPlayerState() throws RemoteException;

    void setFloatPosition(int x, int y) throws RemoteException;

    void setFloatBounds(int x, int y, int size) throws RemoteException;

    void setFloatText(int x, int y, String text) throws RemoteException;

    void setFloatLabels(String[] labels) throws RemoteException;

    void showFloatText(String str) throws RemoteException;

    void hideFloat() throws RemoteException;

    void reportEvent(long value, String message) throws RemoteException;

    /**
     * The callback travels as a binder, so the implementation receives either an object it can
     * call back across processes or null.
     */
    void registerPlayersCallback(OnGetPlayersInfoCallback callback) throws RemoteException;

    void removeFloatLabels(String[] labels) throws RemoteException;

    void registerFloatCallback(RemoteListener listener) throws RemoteException;
}
