/*
 * Copies billing data from the in-app billing service into Settings2 so that FeatureCache can
 * answer later without calling the service. refreshPurchasedFeatures pages through owned
 * purchases, keeps the product ids whose signatures verify and stores them as one "::"-joined
 * string under "sku" with the flag "Sku_Filled". refreshFeatureDetails asks for prices of all
 * Feature SKUs and stores each price under the feature's enum name with the flag
 * "SkuDetails_Filled". Both are static synchronized, so they share the class lock and never
 * overlap.
 */
package fensano.application.nursing.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.AppLogger;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingDatabaseFiller
{
    /**
     * Purchases are gathered in tmpSkuList first. Settings2 is written only after every page has
     * been read without error; any early return leaves the previously stored list and flag
     * untouched.
     */
    public static synchronized void refreshPurchasedFeatures(final IInAppBillingService mService)
    {
        final HashSet<String> tmpSkuList = new HashSet<>();
        // A null token requests the first page. The loop continues while the service hands back a
        // non-empty token.
        String continuationToken = null;
        final String pkgName = MyApplication.getAppContext().getPackageName();

        try
        {
            do
            {
                final Bundle purchasedItemsBundle = mService.getPurchases(3, pkgName, "inapp", continuationToken);

                final Object requestSuccess = purchasedItemsBundle.get("RESPONSE_CODE");
                if (requestSuccess != null && requestSuccess instanceof Integer
                        && Integer.valueOf(requestSuccess.toString()) == 0)
                {
                    // Both parallel lists must be present, otherwise the whole refresh stops and
                    // nothing is stored.
                    if (!purchasedItemsBundle.containsKey("INAPP_PURCHASE_DATA_LIST")
                            || !purchasedItemsBundle.containsKey("INAPP_DATA_SIGNATURE_LIST"))
                    {
                        AppLogger.sendVersionedEvent("ERROR: BillingActivityFillDatabase#refreshPurchasedFeatures: Invalid message from inapp api.");
                        return;
                    }

                    final ArrayList<String> ownedSkus = purchasedItemsBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    final ArrayList<String> signatureList = purchasedItemsBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    // Entry i of the data list belongs to signature i. If the signature list is
                    // shorter, get(i) throws and the catch-all below aborts the whole refresh.
                    for (int i = 0; i < ownedSkus.size(); ++i)
                    {
                        final String purchaseData = ownedSkus.get(i);
                        final String signature = signatureList.get(i);

                        // each purchase is verified against the store's public key
                        final String base64Key = "BASE64_PUBLIC_KEY_PLACEHOLDER";
                        // The RSA key is rebuilt for every purchase from X.509 encoded bytes. If
                        // the bytes cannot be parsed, InvalidKeySpecException aborts the refresh
                        // rather than skipping one item.
                        final byte[] decodedKey = Base64.decode(base64Key, Base64.DEFAULT);
                        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                        final PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
                        final Signature sig = Signature.getInstance("SHA1withRSA");

                        sig.initVerify(key);
                        // The signature covers the exact bytes of the JSON string as received,
                        // encoded with the platform default charset, which is UTF-8 on Android.
                        sig.update(purchaseData.getBytes());

                        final boolean signatureIsValid = sig.verify(Base64.decode(signature, Base64.DEFAULT));

                        // A bad signature drops only this purchase; the loop goes on with the
                        // rest.
                        if (!signatureIsValid)
                        {
                            AppLogger.sendVersionedEvent("ERROR: BillingActivityFillDatabase#refreshPurchasedFeatures: Invalid signature.");
                            continue;
                        }

                        final JSONObject jo = new JSONObject(purchaseData);
                        // optString yields "" when productId is absent, so an empty id can be
                        // added. FeatureCache skips empty parts when it reads the list back.
                        final String sku = jo.optString("productId");
                        AppLogger.logMessage("putting feature: " + sku + " into cache.");
                        tmpSkuList.add(sku);
                    }
                    // A missing token gives null, which TextUtils.isEmpty treats as the end of
                    // paging.
                    continuationToken = purchasedItemsBundle.getString("INAPP_CONTINUATION_TOKEN");
                }
                else
                {
                    // A non-zero response on any page, including a later one, discards the
                    // purchases already gathered.
                    AppLogger.sendVersionedEvent("ERROR: BillingActivityFillDatabase#refreshPurchasedFeatures: requestSuccess = " + requestSuccess + " -> cache cannot be filled.");
                    return;
                }
            } while (!TextUtils.isEmpty(continuationToken));
        }
        catch (final RemoteException re)
        {
            AppLogger.sendVersionedEvent("WARNING: BillingActivityFillDatabase#refreshPurchasedFeatures: RemoteException");
            return;
        }
        catch (final JSONException e)
        {
            AppLogger.logThrowable("ERROR: BillingActivityFillDatabase#refreshPurchasedFeatures: JSONException: ", e);
            return;
        }
        catch (final InvalidKeySpecException e)
        {
            AppLogger.logThrowable("ERROR: BillingActivityFillDatabase#refreshPurchasedFeatures: InvalidKeySpecException: ", e);
            return;
        }
        catch (final NoSuchAlgorithmException e)
        {
            AppLogger.logThrowable("ERROR: BillingActivityFillDatabase#refreshPurchasedFeatures: NoSuchAlgorithmException: ", e);
            return;
        }
        catch (final SignatureException e)
        {
            AppLogger.logThrowable("ERROR: BillingActivityFillDatabase#refreshPurchasedFeatures: SignatureException: ", e);
            return;
        }
        catch (final InvalidKeyException e)
        {
            AppLogger.logThrowable("ERROR: BillingActivityFillDatabase#refreshPurchasedFeatures: InvalidKeyException: ", e);
            return;
        }
        catch (final Exception e)
        {
            AppLogger.logThrowable("ERROR: BillingActivityFillDatabase#refreshPurchasedFeatures: Exception: ", e);
            return;
        }

        // Sku_Filled is written only if the setString call returned normally, so the flag never
        // claims a list that failed to save.
        boolean storeSkusToDatabase = false;
        try
        {
            final StringBuilder sb = new StringBuilder();
            for (final String s : tmpSkuList)
            {
                // For example {"feeding001","event001"} becomes "feeding001::event001::" in
                // HashSet order. The trailing separator is harmless because String.split drops
                // trailing empty strings.
                sb.append(s).append("::");
            }
            // An empty set stores "", and with Sku_Filled set this records that nothing is owned.
            Settings2.getInstance().setString("sku", sb.toString(), false);
            storeSkusToDatabase = true;
        }
        catch (final Exception e)
        {
            AppLogger.logThrowable("ERROR: BillingActivityFillDatabase#refreshPurchasedFeatures: caching skus to db failed. data: " + tmpSkuList, e);
        }

        if (storeSkusToDatabase)
        {
            Settings2.getInstance().setBoolean("Sku_Filled", true, false);
        }
    }

    /**
     * Prices are written to Settings2 one by one as they are parsed, so a JSONException part way
     * through leaves the earlier prices stored but SkuDetails_Filled unset.
     */
    public static synchronized void refreshFeatureDetails(final IInAppBillingService mService)
    {
        final HashMap<Feature, String> tmpPrices = new HashMap<>();

        try
        {
            final ArrayList<String> skuList = new ArrayList<>();
            for (final Feature f : Feature.values())
            {
                // Every enum constant is queried, Undefined included.
                skuList.add(f.getSkuId());
            }

            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            Bundle skuDetails = mService.getSkuDetails(3,
                    MyApplication.getAppContext().getPackageName(), "inapp", querySkus);

            // Only a failed write below clears this.
            boolean requestSuccess = true;
            // Bundle.getInt returns 0 when the key is absent, so a missing code also takes this
            // branch.
            if (skuDetails.getInt("RESPONSE_CODE") == 0)
            {
                final ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");

                for (final String thisResponse : skuDetailsJsonList)
                {
                    final JSONObject object = new JSONObject(thisResponse);
                    // getString throws JSONException if a field is missing. That exception is
                    // caught at the end of the method, skipping the remaining entries.
                    final String sku = object.getString("productId");
                    final String price = object.getString("price");

                    // Ids that match no Feature come back as null, with an event logged, and are
                    // skipped.
                    final Feature feature = Feature.fromSkuId(sku);
                    if (feature != null)
                    {
                        tmpPrices.put(feature, price);
                        AppLogger.logMessage("putting feature: " + feature + " with price " + price + "  into details cache");
                        try
                        {
                            // The key is the enum name, for example "Feeding", which
                            // FeatureCache.getPrices reads back.
                            Settings2.getInstance().setString(feature.toString(), price, false);
                        }
                        catch (final Exception e)
                        {
                            requestSuccess = false;
                            AppLogger.logThrowable("ERROR: BillingActivityFillDatabase#refreshFeatureDetails: caching data to db failed. data: key " + feature.toString() + " value " + price, e);
                        }
                    }
                }
            }
            if (requestSuccess)
            {
                Settings2.getInstance().setBoolean("SkuDetails_Filled", true, false);
            }
        }
        catch (final RemoteException re)
        {
            AppLogger.sendVersionedEvent("Warning: BillingActivityFillDatabase#refreshFeatureDetails: RemoteException");
        }
        catch (final JSONException e)
        {
            AppLogger.logThrowable("ERROR: BillingActivityFillDatabase#refreshFeatureDetails: JSONException: ", e);
        }
    }
}
