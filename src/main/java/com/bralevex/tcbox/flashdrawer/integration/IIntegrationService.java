/*
 * Defines a Binder IPC contract with one call, getCommodityList, which returns a string. A service
 * subclasses Stub and implements getCommodityList; onTransact maps incoming transaction codes to
 * that method and writes the result into the reply parcel. A client passes the IBinder it got from
 * binding to asInterface, which gives back the Stub itself when it lives in the same process and
 * otherwise wraps the binder in Proxy. Proxy writes the interface token, transacts, then reads any
 * exception and the string, so both sides must agree on DESCRIPTOR, the transaction code and the
 * order of reply fields.
 */
package com.bralevex.tcbox.flashdrawer.integration;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


public interface IIntegrationService extends IInterface
{
    public static abstract class Stub extends Binder implements IIntegrationService
    {
        /**
         * Interface token that Proxy writes and onTransact checks with enforceInterface, which
         * throws SecurityException if the two do not match.
         */
        private static final java.lang.String DESCRIPTOR = "com.bralevex.tcbox.flashdrawer.integration.IIntegrationService";

        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it for same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IIntegrationService asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iIntegrationService = obj.queryLocalInterface(DESCRIPTOR);
            // A hit means caller and service share a process, so calls go straight to the Stub
            // with no parceling.
            if (((iIntegrationService!=null) && (iIntegrationService instanceof IIntegrationService)))
            {
                return ((IIntegrationService) iIntegrationService);
            }
            return new Proxy(obj);
        }

        @Override public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCommodityList:
                {
                    // Rejects a parcel whose token differs from DESCRIPTOR before any work is
                    // done.
                    data.enforceInterface(DESCRIPTOR);
                    String jsonCommodityList = getCommodityList();
                    // The no-exception header goes before the string because Proxy calls
                    // readException before readString; swapping them breaks the reply format.
                    reply.writeNoException();
                    reply.writeString(jsonCommodityList);
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IIntegrationService
        {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override public IBinder asBinder()
            {
                return remote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override public String getCommodityList() throws RemoteException
            {
                String result = "";
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Flags 0 makes this a blocking two-way call that waits for the reply parcel.
                    remote.transact(Stub.TRANSACTION_getCommodityList, data, reply, 0);

                    // Rethrows on the client side any exception the remote side wrote in place of
                    // the no-exception header.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Recycling in finally returns both pooled parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

        }

        /**
         * First user transaction code; a new method needs its own code here and a matching case in
         * onTransact.
         */
        static final int TRANSACTION_getCommodityList = IBinder.FIRST_CALL_TRANSACTION + 0;
    }

    String getCommodityList() throws RemoteException;
}
