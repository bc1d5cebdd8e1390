package com.belvatec.barnaparichay.iab;

import android.content.Context;
import android.content.SharedPreferences;

public class IabPersistenceHelper {

    /**
     * Name of the preference file holding the purchased SKUs
     */
    private static final String PREF_FILE = "iab";

    /**
     * Mark the given SKU as purchased
     */
    public static void addPurchase(Context context, String sku) {
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor sped = sp.edit();
        sped.putBoolean(sku, true);
        sped.apply();
    }

    public static boolean isPurchased(Context context, String sku) {
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(sku, false);
    }

}
