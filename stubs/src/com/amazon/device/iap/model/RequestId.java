/*
 * Stand-in for the Amazon in-app purchasing SDK's request id: a plain local replacement that
 * answers unpaid; see README. PurchasingService gives each request a new id; toString gives its
 * text.
 */
package com.amazon.device.iap.model;

public final class RequestId {

    private final String id;

    public RequestId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RequestId other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
