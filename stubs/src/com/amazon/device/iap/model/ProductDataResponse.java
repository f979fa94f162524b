/*
 * Stand-in for the Amazon in-app purchasing SDK's product data response: a plain local
 * replacement that answers unpaid; see README. Product data maps each sku to its product.
 */
package com.amazon.device.iap.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus,
            Map<String, Product> productData, Set<String> unavailableSkus) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = Collections.unmodifiableMap(new LinkedHashMap<>(productData));
        this.unavailableSkus = Collections.unmodifiableSet(new LinkedHashSet<>(unavailableSkus));
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
