/*
 * Stand-in for the Amazon in-app purchasing SDK's purchase response: a plain local replacement
 * that answers unpaid; see README. Every response carries a receipt naming the asked sku, also
 * when the purchase did not go through.
 */
package com.amazon.device.iap.model;

public final class PurchaseResponse {

    /**
     * Unlike the real SDK, this enum has no ALREADY_PURCHASED status.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, UserData userData,
            Receipt receipt) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipt = receipt;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
