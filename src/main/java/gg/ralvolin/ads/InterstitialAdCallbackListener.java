/*
 * Binder interface through which an interstitial ad's progress reaches the app: shown, failed with
 * a message, or dismissed. The app subclasses Stub and passes it to
 * IAdsInterface.registerInterstitialAdCallbacks. IAdsInterface's onTransact wraps the binder it
 * receives with this asInterface, which gives a Proxy across processes. Each Proxy call writes the
 * token and any message into a Parcel and transacts with that method's fixed code. The Stub's
 * onTransact then checks the token and calls the matching method.
 */
package gg.ralvolin.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface helps to check the status of the interstitial ad
 */
public interface InterstitialAdCallbackListener extends IInterface {
    /**
     * Used when the Ad is shown to the user
     */
    void onAdShownCallback() throws RemoteException;

    /**
     * Ad failed to load.
     */
    void onAdFailedCallback(String message) throws RemoteException;

    /**
     * The user closed the interstitial ad
     */
    void onAdDismissedCallback() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements InterstitialAdCallbackListener {
        /**
         * Names this listener interface rather than IAdsInterface, so a parcel carrying the ads
         * service's token fails enforceInterface here.
         */
        private static final String DESCRIPTOR = "gg.ralvolin.ads.InterstitialAdCallbackListener";
        /**
         * Codes are positional from FIRST_CALL_TRANSACTION: shown +0, failed +1, dismissed +2.
         */
        static final int TRANSACTION_onAdShownCallback = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onAdFailedCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onAdDismissedCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Lets asInterface find this object locally, so callers in the same process call it
            // directly without parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an gg.ralvolin.ads.InterstitialAdCallbackListener interface,
         * generating a proxy if needed.
         */
        public static InterstitialAdCallbackListener asInterface(IBinder obj) {
            // A null binder gives a null listener, and IAdsInterface's onTransact passes that
            // straight on to registration.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof InterstitialAdCallbackListener) {
                return (InterstitialAdCallbackListener) iin;
            }
            // A binder from another process has no local interface, so calls go through a Proxy
            // that transacts on it.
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
                // Replies with the descriptor to an interface-name query, with no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAdShownCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAdShownCallback();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAdFailedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The failure message is the only argument, read right after the token in the
                    // same order the Proxy wrote it.
                    this.onAdFailedCallback(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAdDismissedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAdDismissedCallback();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes outside the three callbacks go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements InterstitialAdCallbackListener {
            /**
             * The listener's binder in the other process; asBinder returns it unchanged.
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
            public void onAdShownCallback() throws RemoteException {
                // Pooled parcels are returned in finally, even if the transaction throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With flags 0 the caller blocks until the listener side has handled the call
                    // and written its reply.
                    this.mRemote.transact(TRANSACTION_onAdShownCallback, _data, _reply, 0);
                    // Rethrows any exception the listener side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAdFailedCallback(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Parcel.writeString accepts null, and readString on the Stub side then yields
                    // null.
                    _data.writeString(message);
                    this.mRemote.transact(TRANSACTION_onAdFailedCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAdDismissedCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onAdDismissedCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
