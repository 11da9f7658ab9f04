/*
 * Holds in-memory copies of purchased product ids and prices, loaded lazily from Settings2 on the
 * first call after construction or clear(). Each loads only once BillingDatabaseFiller has set the
 * matching _Filled flag. Until then every call reads the flag again and returns an empty answer
 * without caching it. All methods synchronize on the instance.
 */
package fensano.application.nursing.billing;

import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.AppLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class FeatureCache
{
    private HashMap<Feature, String> prices = null;
    private HashSet<String> purchasedSkus = null;
    /**
     * Keeps the "database not filled" event to one per instance; clear() does not reset it.
     */
    private boolean databaseErrorLogged = false;

    public synchronized boolean isFeaturePurchased(final Feature feature)
    {
        if (purchasedSkus == null)
        {
            if(!Settings2.getInstance().getBoolean("Sku_Filled"))
            {
                // The error is reported only when the "SeviceConnectionFillDatabaseExecuted"
                // setting is also true.
                if (Settings2.getInstance().getBoolean("SeviceConnectionFillDatabaseExecuted")
                        && !databaseErrorLogged)
                {
                    AppLogger.sendVersionedEvent("ERROR: FeatureCache#isFeaturePurchased: database not filled!");
                    databaseErrorLogged = true;
                }
                return false;
            }
            final String skusString = Settings2.getInstance().getString("sku");
            purchasedSkus = new HashSet<>();

            // purchased skus are stored as one string separated by "::"
            final String[] skuParts = skusString.split("::");
            for (final String sku : skuParts)
            {
                if (sku != null && !sku.isEmpty())
                    purchasedSkus.add(sku);
            }
        }

        return purchasedSkus.contains(feature.getSkuId());
    }

    public synchronized Map<Feature, String> getPrices()
    {
        if (prices == null )
        {
            if (!Settings2.getInstance().getBoolean("SkuDetails_Filled"))
            {
                // A new empty map is returned and not cached, so a later call retries once the
                // flag is set.
                return new HashMap<>();
            }

            prices = new HashMap<>();
            for (final Feature f : Feature.values())
            {
                final String price = Settings2.getInstance().getString(f.toString());
                if (price != null && !price.isEmpty())
                {
                    prices.put(f, price);
                }
            }
        }

        // The cached map itself is returned, so every caller shares the same instance until
        // clear().
        return prices;
    }

    /**
     * Both caches are reloaded from Settings2 on their next use.
     */
    public synchronized void clear()
    {
        prices = null;
        purchasedSkus = null;
    }
}
