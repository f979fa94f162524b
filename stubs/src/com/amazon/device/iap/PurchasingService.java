/*
 * Stand-in for the Amazon in-app purchasing SDK's store entry point: a plain local replacement
 * that answers unpaid; see README. Nothing is bought and no store is reached. Each request is
 * answered at once into a response that is posted to the registered listener on the main looper
 * (the real store calls back asynchronously); a request made before registerListener is answered
 * to nobody.
 *
 * - getUserData: SUCCESSFUL, user LOCAL_USER_ID in marketplace LOCAL_MARKETPLACE.
 * - getPurchaseUpdates: SUCCESSFUL, with one receipt per sku a test set with
 *   setPurchasedForTest (none otherwise), all on one page; reset makes no difference.
 * - getProductData: SUCCESSFUL; a sku a test gave a price with setProductForTest is returned as
 *   a product, every other asked sku is unavailable.
 * - purchase: SUCCESSFUL with the sku's receipt if a test set it purchased, FAILED otherwise
 *   (the FAILED response still carries a receipt naming the sku).
 *
 * Only the test hooks below change what the store answers; no other code path sets a purchase.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Unlike the real service, this one has no notifyFulfillment, so a receipt can never be reported
 * back to the store as fulfilled or unavailable.
 */
public final class PurchasingService {

    public static final String LOCAL_USER_ID = "local-user";
    public static final String LOCAL_MARKETPLACE = "US";

    private static final String TAG = "PurchasingService";
    private static final UserData LOCAL_USER = new UserData(LOCAL_USER_ID, LOCAL_MARKETPLACE);

    private static final AtomicLong requestCounter = new AtomicLong();

    private static PurchasingListener listener;
    private static final Set<String> purchasedSkus = new LinkedHashSet<>();
    private static final Map<String, String> productPrices = new LinkedHashMap<>();

    private PurchasingService() {
    }

    /** Sets the listener that receives every later response. */
    public static synchronized void registerListener(Context context, PurchasingListener newListener) {
        // The context is ignored here; the real SDK uses it to reach the Appstore, while this
        // stub's answers come only from the test hooks.
        listener = newListener;
    }

    public static synchronized RequestId getUserData() {
        RequestId requestId = nextRequestId();
        UserDataResponse response =
                new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, LOCAL_USER);
        deliver(l -> l.onUserDataResponse(response));
        return requestId;
    }

    /** Answers with every test-set purchase on one page; reset is accepted and makes no difference. */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = nextRequestId();
        Set<Receipt> receipts = new LinkedHashSet<>();
        for (String sku : purchasedSkus) {
            receipts.add(receiptFor(sku));
        }
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, LOCAL_USER, receipts, false);
        deliver(l -> l.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        RequestId requestId = nextRequestId();
        Map<String, Product> productData = new LinkedHashMap<>();
        Set<String> unavailableSkus = new LinkedHashSet<>();
        for (String sku : skus) {
            String price = productPrices.get(sku);
            if (price != null) {
                productData.put(sku, new Product(sku, price));
            } else {
                unavailableSkus.add(sku);
            }
        }
        ProductDataResponse response = new ProductDataResponse(requestId,
                ProductDataResponse.RequestStatus.SUCCESSFUL, productData, unavailableSkus);
        deliver(l -> l.onProductDataResponse(response));
        return requestId;
    }

    public static synchronized RequestId purchase(String sku) {
        RequestId requestId = nextRequestId();
        // A sku that a test set as purchased answers SUCCESSFUL on every later purchase, where the
        // real store answers ALREADY_PURCHASED for an entitlement the user already owns.
        PurchaseResponse.RequestStatus status = purchasedSkus.contains(sku)
                ? PurchaseResponse.RequestStatus.SUCCESSFUL
                : PurchaseResponse.RequestStatus.FAILED;
        PurchaseResponse response = new PurchaseResponse(requestId, status, LOCAL_USER, receiptFor(sku));
        deliver(l -> l.onPurchaseResponse(response));
        return requestId;
    }

    /** Test hook: the store answers as if sku had been bought (purchase and purchase updates). */
    public static synchronized void setPurchasedForTest(String sku) {
        purchasedSkus.add(sku);
    }

    /** Test hook: getProductData returns sku as a product with this price instead of unavailable. */
    public static synchronized void setProductForTest(String sku, String price) {
        productPrices.put(sku, price);
    }

    /** Test hook: forgets every test-set purchase and product; the listener stays registered. */
    public static synchronized void resetForTest() {
        purchasedSkus.clear();
        productPrices.clear();
    }

    private static RequestId nextRequestId() {
        return new RequestId("local-request-" + requestCounter.incrementAndGet());
    }

    private static Receipt receiptFor(String sku) {
        return new Receipt("local-receipt-" + sku, sku);
    }

    private static void deliver(Consumer<PurchasingListener> call) {
        PurchasingListener target = listener;
        if (target == null) {
            Log.w(TAG, "No listener registered; the response is dropped");
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> call.accept(target));
    }
}
