/*
 * Defines a two-method Binder callback that lets one process push a GamePlayersInfo value, and
 * then a completion signal, to a listener in another process. A caller gets an object from
 * asInterface. Each proxy call writes the interface token and its arguments into a Parcel and
 * calls transact with a fixed code. The receiving stub's onTransact checks the token, rebuilds the
 * arguments in the same order and calls the abstract method that a subclass implements. Codes 1
 * and 2 link each proxy method to its stub case, so both sides must use the same numbers.
 */
package com.duowan.mcbox.aidllibrary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.duowan.mcbox.serverapi.netgen.GamePlayersInfo;

public interface OnGetPlayersInfoCallback extends IInterface {

    /**
     * Subclass this and implement both methods to receive calls. The constructor registers the
     * object under the descriptor, which is what lets queryLocalInterface in asInterface find it
     * within the same process.
     */
    abstract class OnGetPlayersInfoCallbackStub extends Binder implements OnGetPlayersInfoCallback {
        public OnGetPlayersInfoCallbackStub() {
            attachInterface(this, "com.duowan.mcbox.aidllibrary.OnGetPlayersInfoCallback");
        }

        /**
         * Same lookup as ZaltaLixFloatStub: a local object is returned directly, anything else is
         * wrapped in a proxy.
         */
        public static OnGetPlayersInfoCallback asInterface(IBinder binder) {
            OnGetPlayersInfoCallback result;
            if (binder == null) {
                result = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.duowan.mcbox.aidllibrary.OnGetPlayersInfoCallback");
                if (localInterface != null && (localInterface instanceof OnGetPlayersInfoCallback)) {
                    result = (OnGetPlayersInfoCallback) localInterface;
                } else {
                    result = new OnGetPlayersInfoCallbackProxy(binder);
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
            // Returning true tells Binder the code was handled; only the default branch can set it
            // to false, when Binder's base onTransact does not recognise the code.
            boolean flag = true;
            switch (code) {
                case 1:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.OnGetPlayersInfoCallback");
                    GamePlayersInfo playersInfo = null;
                    // The proxy writes 1 before a non-null object and 0 for null, so a 0 here
                    // delivers null to onPlayersInfo without reading any body.
                    if (data.readInt() != 0) {
                        playersInfo = GamePlayersInfo.CREATOR.createFromParcel(data);
                    }
                    onPlayersInfo(playersInfo);
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.duowan.mcbox.aidllibrary.OnGetPlayersInfoCallback");
                    onComplete();
                    reply.writeNoException();
                    break;
                // This is IBinder.INTERFACE_TRANSACTION: it answers with the descriptor so a
                // caller can ask which interface this binder implements, and it skips the token
                // check.
                case 1598968902:
                    reply.writeString("com.duowan.mcbox.aidllibrary.OnGetPlayersInfoCallback");
                    break;
                default:
                    flag = super.onTransact(code, data, reply, flags);
                    break;
            }
            return flag;
        }

        /**
         * Client-side wrapper around a remote binder. Every call blocks until the other side
         * replies, because transact is given flags 0 rather than the one-way flag.
         */
        private static class OnGetPlayersInfoCallbackProxy implements OnGetPlayersInfoCallback {
            private IBinder remote;

            OnGetPlayersInfoCallbackProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.OnGetPlayersInfoCallback");
                    remote.transact(2, data, reply, 0);
                    // readException rethrows on this side any exception the stub recorded in the
                    // reply. The finally block recycles both pooled Parcels on every path,
                    // including when transact or readException throws.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPlayersInfo(GamePlayersInfo playersInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.duowan.mcbox.aidllibrary.OnGetPlayersInfoCallback");
                    if (playersInfo != null) {
                        data.writeInt(1);
                        playersInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    void onComplete() throws RemoteException;

    void onPlayersInfo(GamePlayersInfo playersInfo) throws RemoteException;
}
