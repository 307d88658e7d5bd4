/*
 * Plain stand-in for Google Play's in-app billing, which can't be had here. It answers unpaid:
 * nothing is owned and no purchase completes. Only a test's own call to setPaid(true) makes
 * purchases go through; setPaid(false) is again an account that owns nothing.
 */
package com.android.vending.billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

    private static boolean paid = false;

    private static final Set<String> owned = new HashSet<String>();

    public static synchronized void setPaid(boolean value) {
        paid = value;
        if (!value) {
            owned.clear();
        }
    }

    public BillingService(Context context, String base64PublicKey) {
    }

    public boolean isOwned(String sku) {
        synchronized (BillingService.class) {
            return owned.contains(sku);
        }
    }

    /**
     * True when the purchase completed, and from then on the sku is owned.
     */
    public boolean purchase(String sku) {
        synchronized (BillingService.class) {
            if (paid) {
                owned.add(sku);
            }
            return paid;
        }
    }
}
