/*
 * Stand-in for Google Analytics (HitBuilders): builds hits as maps of fields.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();
        private int products;

        public ScreenViewBuilder addProduct(Product product) {
            // The keys here are product1, product2 and so on, holding toString, not the fields
            // Google Analytics writes for each product.
            hit.put("product" + (++products), product.toString());
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            hit.put("productAction", action.toString());
            return this;
        }

        public Map<String, String> build() {
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
