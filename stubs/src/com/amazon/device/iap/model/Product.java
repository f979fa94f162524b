/*
 * Stand-in for the Amazon in-app purchasing SDK's product: a plain local replacement that
 * answers unpaid; see README. The price is the display text, e.g. "$0.99".
 */
package com.amazon.device.iap.model;

/**
 * Sku and price only; the real product also has title, description and type.
 */
public final class Product {

    private final String sku;
    private final String price;

    public Product(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
