/*
 * Declares the audio service's three calls and turns a service binder into them. asInterface
 * returns the service object itself when it lives in this process; otherwise Proxy packs each call
 * into a Parcel headed by the interface token and reads the answer from the reply.
 */
package audio;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The bound audio service's interface, called through its binder.
 */
public interface RemoteService extends IInterface {

    boolean isAudioActive() throws RemoteException;

    void setDeviceId(String deviceId) throws RemoteException;

    void connect() throws RemoteException;

    class RemoteServiceStub {
        static final String DESCRIPTOR = "audio.RemoteService";

        public static RemoteService asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy.
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteService)
                return (RemoteService) local;
            return new Proxy(binder);
        }

        private static class Proxy implements RemoteService {
            private final IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            /**
             * A null arg writes nothing after the interface token.
             */
            private Parcel call(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                if (arg != null)
                    data.writeString(arg);
                // Flags 0 make transact wait for the reply; with FIRST_CALL_TRANSACTION being 1,
                // codes 0, 1 and 2 become transactions 1, 2 and 3.
                binder.transact(IBinder.FIRST_CALL_TRANSACTION + code, data, reply, 0);
                data.recycle();
                // Rethrows any exception the service wrote into the reply; the caller must recycle
                // the returned reply.
                reply.readException();
                return reply;
            }

            @Override
            public boolean isAudioActive() throws RemoteException {
                Parcel reply = call(0, null);
                // The boolean travels as an int; any nonzero value reads as true.
                boolean active = reply.readInt() != 0;
                reply.recycle();
                return active;
            }

            @Override
            public void setDeviceId(String deviceId) throws RemoteException {
                call(1, deviceId).recycle();
            }

            @Override
            public void connect() throws RemoteException {
                call(2, null).recycle();
            }
        }
    }
}
