/*
 * Maps each purchasable feature to the product id used in billing calls and in the stored purchase
 * list; fromSkuId does the reverse lookup.
 */
package fensano.application.nursing.billing;

import fensano.library.utilities.common.AppLogger;

public enum Feature
{
	Feeding("feeding001"),
	Sleeping("sleeping001"),
	Profile("profile001"),
    Pumping("pumping001"),
	All_0("full_0_001"),
	All_1("full_1_001"),
	All_2("full_2_001"),
	Event("event001"),
	Measurement("measurement001"),
	Undefined("undefined"),
	Syncing("syncing001");

	/**
	 * The product id sent to the billing service and matched in stored purchase data.
	 */
	private String skuId;

	Feature(final String skuId)
	{
		this.skuId = skuId;
	}

	public String getSkuId()
	{
		return this.skuId;
	}

	/**
	 * Linear scan over all constants. An unknown id, or null, which equals never matches, logs an
	 * event and returns null, so callers must check.
	 */
	public static Feature fromSkuId(final String skuId)
	{
		for (final Feature f : Feature.values())
		{
			if (f.getSkuId().equals(skuId))
			{
				return f;
			}
		}
		AppLogger.sendVersionedEvent("Feature#get: couldnt find feature for requested shopid " + skuId);
		return null;
	}
}
