/*
 * Lets the store adapter talk to its owner without knowing the activity; each method matches one
 * kind of store answer, and GameActivity implements them.
 */
package unnamed;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.Map;
import java.util.Set;

/**
 * Receives the store's answers as PurchaseEventAdapter hands them on.
 */
public interface PurchaseCallback {

    void onUserAvailable(String userId, String marketplace);

    void onProductData(Map<String, Product> productData);

    void onUnavailableSkus(Set<String> skus);

    void onComplete();

    /**
     * Receipt and UserData together give the bought sku and the marketplace, which the implementer
     * maps to an entitlement.
     */
    void onPurchase(String requestId, Receipt receipt, UserData userData);

    void onPurchaseFailed(String sku);
}
