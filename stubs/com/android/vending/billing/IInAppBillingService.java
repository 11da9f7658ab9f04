// Stand-in for the Play Store's In-app Billing v3 AIDL interface (com.android.vending.billing.IInAppBillingService),
// which is not on Maven. Only the members the app calls, under their real AIDL names; transaction codes follow the
// AIDL's declaration order. Where no store answers the binding (the binder is null, as on a host without the store),
// asInterface gives a local store that answers as the store does for a user who has bought nothing and offers no
// product, so a purchase request does not complete.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface
{
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * Unlike the generated AIDL Stub, this one overrides no onTransact. Calls reaching its binder
     * from another process are left to Binder's default handling, so none of its methods run.
     */
    abstract class Stub extends Binder implements IInAppBillingService
    {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj)
        {
            // A null binder gives a local NothingBought store here, whereas the generated AIDL
            // asInterface returns null for it.
            if (obj == null)
            {
                return new NothingBought();
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInAppBillingService)
            {
                return (IInAppBillingService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /** The store's answers for a user without purchases: nothing owned, no product offered for sale. */
        private static class NothingBought extends Stub
        {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type)
            {
                return 0; // BILLING_RESPONSE_RESULT_OK
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return b;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            {
                Bundle b = new Bundle();
                // The stub never returns a BUY_INTENT, so no purchase flow can start, whereas a
                // real store may return one.
                b.putInt("RESPONSE_CODE", 4); // BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
                return b;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return b;
            }
        }

        /** Calls a store in another process through its binder. */
        private static class Proxy implements IInAppBillingService
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException
            {
                Parcel reply = Parcel.obtain();
                try
                {
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + code, data, reply, 0);
                    reply.readException();
                    return reply;
                }
                catch (RuntimeException | RemoteException e)
                {
                    reply.recycle();
                    throw e;
                }
                finally
                {
                    data.recycle();
                }
            }

            private static Parcel args(int apiVersion, String... strings)
            {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                for (String s : strings)
                {
                    data.writeString(s);
                }
                return data;
            }

            private static Bundle bundle(Parcel reply)
            {
                Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                reply.recycle();
                return result;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException
            {
                Parcel reply = call(0, args(apiVersion, packageName, type));
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException
            {
                Parcel data = args(apiVersion, packageName, type);
                if (skusBundle != null)
                {
                    data.writeInt(1);
                    skusBundle.writeToParcel(data, 0);
                }
                else
                {
                    data.writeInt(0);
                }
                return bundle(call(1, data));
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException
            {
                return bundle(call(2, args(apiVersion, packageName, sku, type, developerPayload)));
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException
            {
                return bundle(call(3, args(apiVersion, packageName, type, continuationToken)));
            }
        }
    }
}
