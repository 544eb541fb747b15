/*
 * Defines the Binder contract through which a remote ads service reports rewarded-ad events:
 * shown, failed with a message, dismissed, and reward earned. Stub is the receiving side: it
 * attaches itself under DESCRIPTOR, and onTransact matches each incoming transaction code to one
 * of the four methods, which a subclass implements. Proxy is the sending side, used when
 * asInterface finds no local object; each of its methods writes the interface token and arguments
 * into a Parcel, transacts with the matching code, then reads back any exception. Both processes
 * must agree on codes and argument order for a call to reach the right method.
 */
package gg.ralvolin.ads;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface helps to check the status of the rewarded ad
 */
public interface RewardedAdCallbackListener extends IInterface {
    /**
     * Used when the Ad is shown to the user
     */
    void onAdShownCallback() throws RemoteException;

    /**
     * Ad failed to load.
     */
    void adFailedCallback(String message) throws RemoteException;

    /**
     * The user closed the rewarded ad
     */
    void adDismissedCallback() throws RemoteException;

    /**
     * The user watched the ad till its end,hence is eligible for getting reward.
     */
    void rewardEarnedCallback() throws RemoteException;

    /**
     * Default implementation for RewardedAdCallbackListener.
     */
    class Default implements RewardedAdCallbackListener {
        /**
         * A Default is not backed by a Binder, so asBinder gives null; it acts only as a local
         * object, such as the fallback handed to setDefaultImpl.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * All four callbacks are empty, so events routed to a Default are dropped without any
         * effect.
         */
        @Override
        public void onAdShownCallback() throws RemoteException {

        }

        @Override
        public void adFailedCallback(String message) throws RemoteException {

        }

        @Override
        public void adDismissedCallback() throws RemoteException {

        }

        @Override
        public void rewardEarnedCallback() throws RemoteException {

        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements RewardedAdCallbackListener {
        /**
         * DESCRIPTOR is written as the token by every Proxy call and checked by enforceInterface
         * in onTransact; both processes must use the same string or the check fails.
         */
        private static final String DESCRIPTOR = "gg.ralvolin.ads.RewardedAdCallbackListener";
        /**
         * Codes follow the order onAdShownCallback +0, adFailedCallback +1, adDismissedCallback
         * +2, rewardEarnedCallback +3 from FIRST_CALL_TRANSACTION; changing an offset on one side
         * only would route calls to the wrong method.
         */
        static final int TRANSACTION_adDismissedCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_adFailedCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_rewardEarnedCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onAdShownCallback = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            // attachInterface lets queryLocalInterface on this Binder return the Stub itself, so
            // asInterface in the same process skips the Proxy and calls methods directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an gg.ralvolin.ads.RewardedAdCallbackListener interface,
         * generating a proxy if needed.
         */
        public static RewardedAdCallbackListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RewardedAdCallbackListener) {
                return (RewardedAdCallbackListener) iin;
            }
            // When the binder lives in another process, no local object is found and calls are
            // wrapped in a Proxy that marshals them into parcels.
            return new Proxy(obj);
        }

        /**
         * Returns the default implementation of this Binder proxy object.
         */
        public static RewardedAdCallbackListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Sets the default implementation for a RewardedAdCallbackListener.
         * Must only be called once.
         */
        public static boolean setDefaultImpl(RewardedAdCallbackListener impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null impl is refused with false and leaves sDefaultImpl unset, so a later call
            // with a real implementation can still succeed.
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION asks for the interface name and is answered with
                // DESCRIPTOR without any token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAdShownCallback: {
                    // enforceInterface throws if the caller's token does not match DESCRIPTOR, so
                    // the method never runs for a mismatched caller.
                    data.enforceInterface(DESCRIPTOR);
                    this.onAdShownCallback();
                    // Marking the reply as exception-free lets the Proxy's readException return
                    // without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_adFailedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The message is read from the position right after the token, where
                    // Proxy.adFailedCallback wrote it.
                    String message = data.readString();
                    this.adFailedCallback(message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_adDismissedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.adDismissedCallback();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_rewardEarnedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.rewardEarnedCallback();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not matched above go to Binder's own handling, which reports false for
                    // codes it does not know, so the caller's transact sees the call as unhandled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements RewardedAdCallbackListener {
            /**
             * sDefaultImpl is shared by every Proxy in the process and stays null until
             * setDefaultImpl succeeds.
             */
            public static RewardedAdCallbackListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAdShownCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call that waits for the reply. A false result
                    // means the remote did not handle the code; then a set default implementation
                    // receives the call instead and no reply is read.
                    boolean _status = this.mRemote.transact(TRANSACTION_onAdShownCallback, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAdShownCallback();
                        return;
                    }
                    // readException rethrows any exception the remote side wrote into the reply;
                    // after writeNoException it returns quietly.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled on every path, including the early return to the
                    // default implementation and any thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void adFailedCallback(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The message goes after the token, matching the order onTransact reads it.
                    _data.writeString(message);
                    boolean _status = this.mRemote.transact(TRANSACTION_adFailedCallback, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().adFailedCallback(message);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void adDismissedCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_adDismissedCallback, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().adDismissedCallback();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void rewardEarnedCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_rewardEarnedCallback, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().rewardEarnedCallback();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
