/*
 * Stand-in for Google Analytics (ecommerce.ProductAction): the fields of a purchase.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public ProductAction(String action) {
        fields.put("action", action);
    }

    private ProductAction put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        return put("transactionId", transactionId);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("affiliation", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("revenue", revenue);
    }

    public ProductAction setTransactionTax(double tax) {
        return put("tax", tax);
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("shipping", shipping);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
