/*
 * Stand-in for the Amazon in-app purchasing SDK's receipt: a plain local replacement that
 * answers unpaid; see README. Two receipts are equal when their ids and skus are.
 */
package com.amazon.device.iap.model;

import java.util.Objects;

/**
 * Only id and sku; the real receipt also gives type, dates and cancel state.
 */
public final class Receipt {

    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Receipt other
                && Objects.equals(receiptId, other.receiptId)
                && Objects.equals(sku, other.sku);
    }

    @Override
    public int hashCode() {
        return Objects.hash(receiptId, sku);
    }
}
