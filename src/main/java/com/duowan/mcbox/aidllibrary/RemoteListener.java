/*
 * Hand-written Binder interface in the AIDL style. Stub receives transactions and calls the
 * matching method, while Proxy turns each method call into a transaction on a remote binder. Both
 * sides must agree on the code and on the order of values in the Parcel: the interface token, then
 * for each argument an int for a boolean, the int itself, or a presence flag followed by the
 * Parcelable. Changing one method's arguments means changing its Proxy writer and its case in
 * onTransact together.
 */
package com.duowan.mcbox.aidllibrary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mcbox.serverapi.netgen.ClaimerInfo;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;

/**
 * Binder callback that the float service calls back on with the results of the overlay's requests
 * and the room's changes (the main process's FriendService listener, carried across processes).
 * Transaction codes 1 to 12 follow the order of the declarations below.
 */
public interface RemoteListener extends IInterface {

    /**
     * Written as the interface token by every Proxy call and checked by enforceInterface, so both
     * processes must use the same string.
     */
    String DESCRIPTOR = "com.duowan.mcbox.aidllibrary.RemoteListener";

    abstract class Stub extends Binder implements RemoteListener {
        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process finds it
            // through queryLocalInterface and skips parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null binder gives null; a binder of this process is returned as it is, any other is
         * wrapped in a proxy.
         */
        public static RemoteListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteListener) {
                return (RemoteListener) local;
            }
            // A binder from another process, or one whose local interface is not a RemoteListener,
            // gets a Proxy whose calls become transactions.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the system's interface query with the descriptor before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 1 || code > 12) {
                // Codes outside 1 to 12 go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
            // Fails the call if the Parcel does not start with this DESCRIPTOR's token.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    // Java evaluates arguments left to right, so the flag int is read before the
                    // Parcelable, matching the Proxy's write order.
                    onAppliedListLoaded(data.readInt() != 0, readParcel(data, AppliedListInfo.CREATOR));
                    break;
                case 2:
                    onFriendListLoaded(data.readInt() != 0, readParcel(data, FriendListInfo.CREATOR));
                    break;
                case 3:
                    onFriendQueried(data.readInt() != 0, readParcel(data, QueryIsMyFriendRsp.CREATOR));
                    break;
                case 4:
                    onResult(data.readInt() != 0, data.readInt());
                    break;
                case 5:
                    onStarted();
                    break;
                case 6:
                    onErrorCode(data.readInt());
                    break;
                case 7:
                    onClaimerChanged(readParcel(data, ClaimerInfo.CREATOR));
                    break;
                case 8:
                    onRetry();
                    break;
                case 9:
                    onCancel();
                    break;
                case 10:
                    onClose();
                    break;
                case 11:
                    onStateChanged(data.readInt() != 0);
                    break;
                default:
                    // After the range check, code 12 is the only one that reaches default; it
                    // reads success, playerId and state in that order.
                    onStatusUpdated(data.readInt() != 0, data.readInt(), data.readInt());
                    break;
            }
            // Writes the no-exception marker that Proxy.call reads with readException.
            reply.writeNoException();
            return true;
        }

        private static <T> T readParcel(Parcel data, Parcelable.Creator<T> creator) {
            // A 0 flag means the sender passed null; otherwise the creator reads the object that
            // follows.
            return data.readInt() != 0 ? creator.createFromParcel(data) : null;
        }

        /**
         * Client side: each call is synchronous and blocks until the overlay's binder replies.
         */
        private static class Proxy implements RemoteListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel begin() {
                Parcel data = Parcel.obtain();
                // The token goes first, so Stub's enforceInterface accepts the call.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make this a two-way call that waits for the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows on this side an exception the Stub wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    // Both Parcels go back to the pool here, so callers must not touch data after
                    // call.
                    data.recycle();
                }
            }

            private static void writeParcel(Parcel data, Parcelable value) {
                if (value != null) {
                    // Flag 1, then the object; readParcel on the Stub side reads the same flag.
                    // Example: onClaimerChanged(null) sends only the token and a single 0.
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void onAppliedListLoaded(boolean isSuccess, AppliedListInfo result) throws RemoteException {
                Parcel data = begin();
                data.writeInt(isSuccess ? 1 : 0);
                writeParcel(data, result);
                call(1, data);
            }

            @Override
            public void onFriendListLoaded(boolean isSuccess, FriendListInfo result) throws RemoteException {
                Parcel data = begin();
                data.writeInt(isSuccess ? 1 : 0);
                writeParcel(data, result);
                call(2, data);
            }

            @Override
            public void onFriendQueried(boolean isSuccess, QueryIsMyFriendRsp result) throws RemoteException {
                Parcel data = begin();
                data.writeInt(isSuccess ? 1 : 0);
                writeParcel(data, result);
                call(3, data);
            }

            @Override
            public void onResult(boolean isSuccess, int code) throws RemoteException {
                Parcel data = begin();
                data.writeInt(isSuccess ? 1 : 0);
                data.writeInt(code);
                call(4, data);
            }

            @Override
            public void onStarted() throws RemoteException {
                // No arguments, so only the token is sent.
                call(5, begin());
            }

            @Override
            public void onErrorCode(int errorCode) throws RemoteException {
                Parcel data = begin();
                data.writeInt(errorCode);
                call(6, data);
            }

            @Override
            public void onClaimerChanged(ClaimerInfo info) throws RemoteException {
                Parcel data = begin();
                writeParcel(data, info);
                call(7, data);
            }

            @Override
            public void onRetry() throws RemoteException {
                call(8, begin());
            }

            @Override
            public void onCancel() throws RemoteException {
                call(9, begin());
            }

            @Override
            public void onClose() throws RemoteException {
                call(10, begin());
            }

            @Override
            public void onStateChanged(boolean isGameFloat) throws RemoteException {
                Parcel data = begin();
                data.writeInt(isGameFloat ? 1 : 0);
                call(11, data);
            }

            @Override
            public void onStatusUpdated(boolean isSuccess, int playerId, int state) throws RemoteException {
                Parcel data = begin();
                data.writeInt(isSuccess ? 1 : 0);
                data.writeInt(playerId);
                data.writeInt(state);
                // Example: onStatusUpdated(true, 42, 3) sends the token, 1, 42, 3, which case 12
                // reads back as true, 42, 3.
                call(12, data);
            }
        }
    }

    /**
     * Transaction 1: isSuccess travels as 1 or 0, and result may be null.
     */
    void onAppliedListLoaded(boolean isSuccess, AppliedListInfo result) throws RemoteException;

    void onFriendListLoaded(boolean isSuccess, FriendListInfo result) throws RemoteException;

    void onFriendQueried(boolean isSuccess, QueryIsMyFriendRsp result) throws RemoteException;

    void onResult(boolean isSuccess, int code) throws RemoteException;

    void onStarted() throws RemoteException;

    void onErrorCode(int errorCode) throws RemoteException;

    void onClaimerChanged(ClaimerInfo info) throws RemoteException;

    void onRetry() throws RemoteException;

    void onCancel() throws RemoteException;

    void onClose() throws RemoteException;

    void onStateChanged(boolean isGameFloat) throws RemoteException;

    void onStatusUpdated(boolean isSuccess, int playerId, int state) throws RemoteException;
}
