// Stand-in for Firebase Analytics' client: no server here, so events and consent go to the app's log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Logs every call as is; the real client checks event and parameter names and limits and drops
     * what fails.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + ": " + params);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        for (Map.Entry<ConsentType, ConsentStatus> consent : consentSettings.entrySet()) {
            Log.i(TAG, "consent " + consent.getKey() + ": " + consent.getValue());
        }
    }

    public enum ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    public static final class Event {
        public static final String PURCHASE = "purchase";
    }

    public static final class Param {
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String TAX = "tax";
        public static final String VALUE = "value";
        public static final String SHIPPING = "shipping";
        public static final String CURRENCY = "currency";
        public static final String ITEMS = "items";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_VARIANT = "item_variant";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
    }
}
