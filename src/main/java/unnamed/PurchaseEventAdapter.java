/*
 * Receives Amazon in-app purchasing responses and forwards them to a single PurchaseCallback,
 * translating each request status into callback calls. User data, product data, purchase updates
 * and single purchases each have a handler. Successful product, update and purchase responses end
 * with onComplete, while statuses without a case send nothing.
 */
package unnamed;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is responsible for all Amazon IAPv2 Purchasing API response handling. 
 */
public class PurchaseEventAdapter implements PurchasingListener {
    /**
     * Receives every notification; it is set once in the constructor.
     */
    private final PurchaseCallback callback;

    /**
     * Construct a purchase response listener object
     * @param callback used to notify the receiver when product
     *  data and purchases have been returned
     */
    public PurchaseEventAdapter(final PurchaseCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onUserDataResponse(UserDataResponse ude) {
        // Failure or lack of support reports a null user and marketplace, so the receiver hears
        // back either way.
        switch (ude.getRequestStatus()) {
            case SUCCESSFUL:
                //get userId and marketplace of the user
                callback.onUserAvailable( ude.getUserData().getUserId(), ude.getUserData().getMarketplace() );
                break;
            case FAILED:
            case NOT_SUPPORTED:
                callback.onUserAvailable(null, null);
                break;
        }
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        // Only a successful response reaches the callback: product data goes first, then
        // unavailable SKUs, then onComplete.
        switch (status) {
            case SUCCESSFUL:
                final Set<String> unavailableSkus = response.getUnavailableSkus();
                callback.onProductData(response.getProductData());
                callback.onUnavailableSkus(response.getUnavailableSkus());
                callback.onComplete();
                break;
            default:
                break;
        }
            
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // The user is reported before any receipt, and each receipt is passed with the
                // same request id and user data.
                callback.onUserAvailable(response.getUserData().getUserId(), response.getUserData().getMarketplace() );
        
                final Set<Receipt> receipts = response.getReceipts();
                for (Receipt receipt : receipts) {
                    callback.onPurchase(response.getRequestId().toString(), receipt, response.getUserData() );
                }
                
                // fetch the next page of updates if there are more
                if(response.hasMore()) {
                    // Passing false continues from the last position instead of starting over. The
                    // next page's response comes back to this method, so onComplete below runs
                    // once per page, not once for the whole history.
                    PurchasingService.getPurchaseUpdates(false);
                }
                callback.onComplete();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        
        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                // A successful purchase reports the user, then the receipt, then completion, in
                // the same order used for purchase updates.
                callback.onUserAvailable( response.getUserData().getUserId(), response.getUserData().getMarketplace() );
                callback.onPurchase(response.getRequestId().toString(), receipt, response.getUserData() );
                callback.onComplete();
                break;

            case INVALID_SKU:
                final Set<String> invalidSkus = new HashSet<String>();
                // The rejected SKU is read from the response's receipt and sent as a one-element
                // set through the same path as unavailable product SKUs.
                invalidSkus.add(response.getReceipt().getSku());
                callback.onUnavailableSkus(invalidSkus);
                break;

            case FAILED:
            case NOT_SUPPORTED:
                // Failure or lack of support is reported with the receipt's SKU and without
                // onComplete.
                callback.onPurchaseFailed(response.getReceipt().getSku() );
                break;

            default:
                break;
        }
    }
}
