/*
 * Declares the ads service's binder interface together with its Stub and Proxy pair. A client
 * turns the service's IBinder into an IAdsInterface with Stub.asInterface. In the same process it
 * gets the Stub object itself. Across processes it gets a Proxy, which marshals each call into a
 * Parcel, transacts it with a fixed code and rethrows any exception the service wrote into the
 * reply. On the service side, Stub.onTransact checks the interface token and dispatches by code to
 * the abstract methods, so both ends must agree on the descriptor and on the code order.
 */
package gg.ralvolin.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The ads service's interface: it takes the app's callback binders and shows ads for a package.
 */
public interface IAdsInterface extends IInterface {
    void registerRewardedAdCallbacks(RewardedAdCallbackListener listener) throws RemoteException;

    void registerInterstitialAdCallbacks(InterstitialAdCallbackListener listener) throws RemoteException;

    void showRewardedAd(String packageName) throws RemoteException;

    void showInterstitialAd(String packageName) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IAdsInterface {
        /**
         * Every Proxy call writes this token first, and enforceInterface in onTransact checks it,
         * so the two ends must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "gg.ralvolin.ads.IAdsInterface";
        /**
         * Codes are positional from FIRST_CALL_TRANSACTION, in the order of the methods above.
         */
        static final int TRANSACTION_registerRewardedAdCallbacks = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_registerInterstitialAdCallbacks = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_showRewardedAd = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_showInterstitialAd = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, so
            // queryLocalInterface returns it and asInterface skips the Proxy within the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an gg.ralvolin.ads.IAdsInterface interface,
         * generating a proxy if needed.
         */
        public static IAdsInterface asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy, so callers must check the
            // result.
            if (obj == null) {
                return null;
            }
            // A binder from another process has no local interface, so this returns null and the
            // binder gets wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAdsInterface) {
                return (IAdsInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers a query for the interface name with the descriptor, without checking any
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerRewardedAdCallbacks: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a raw binder and is wrapped by the listener's own
                    // asInterface, so a remote callback becomes a Proxy and a null binder becomes
                    // null.
                    this.registerRewardedAdCallbacks(
                            RewardedAdCallbackListener.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception header is what lets the Proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerInterstitialAdCallbacks: {
                    data.enforceInterface(DESCRIPTOR);
                    this.registerInterstitialAdCallbacks(
                            InterstitialAdCallbackListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showRewardedAd: {
                    data.enforceInterface(DESCRIPTOR);
                    this.showRewardedAd(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showInterstitialAd: {
                    data.enforceInterface(DESCRIPTOR);
                    this.showInterstitialAd(data.readString());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any other code, including system codes, goes to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAdsInterface {
            /**
             * The binder every call is transacted on; asBinder hands it back so the Proxy can be
             * passed along as that binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerRewardedAdCallbacks(RewardedAdCallbackListener listener) throws RemoteException {
                // Both parcels are taken from the pool and returned in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the Stub side turns back
                    // into a null listener.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 makes this a blocking two-way call, so the reply parcel is filled
                    // before readException looks at it.
                    this.mRemote.transact(TRANSACTION_registerRewardedAdCallbacks, _data, _reply, 0);
                    // Rethrows locally any exception the service recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerInterstitialAdCallbacks(InterstitialAdCallbackListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_registerInterstitialAdCallbacks, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showRewardedAd(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The package name is the only argument and must sit right after the token,
                    // where onTransact reads it with readString.
                    _data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_showRewardedAd, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showInterstitialAd(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(TRANSACTION_showInterstitialAd, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
