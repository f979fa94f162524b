/*
 * Stand-in for the Amazon in-app purchasing SDK's purchase updates response: a plain local
 * replacement that answers unpaid; see README. hasMore tells whether another page follows.
 */
package com.amazon.device.iap.model;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PurchaseUpdatesResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Set<Receipt> receipts;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus,
            UserData userData, Set<Receipt> receipts, boolean hasMore) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipts = Collections.unmodifiableSet(new LinkedHashSet<>(receipts));
        this.hasMore = hasMore;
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

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
