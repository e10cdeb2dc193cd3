// Stands for the in-app billing client (anjlab's billing processor, renamed): there is no store here, so it answers unpaid.
package billing;

import android.app.Activity;
import android.content.Context;

import com.anjlab.android.iab.v3.PurchaseInfo;

public class BillingHelper {
    /** The error a purchase ends with: the store's billing can't be reached. */
    public static final int BILLING_UNAVAILABLE = 3;

    public interface Callback {
        void onPurchaseHistoryRestored();

        void onBillingInitialized();

        void onProductPurchased(String productId, PurchaseInfo purchaseInfo);

        void onBillingError(int errorCode, Throwable error);
    }

    private Callback callback;
    private boolean initialized;

    public BillingHelper(Context context, String licenseKey, String publicKey, Callback callback) {
        this.callback = callback;
    }

    public static boolean isServiceAvailable(Context context) {
        return true;
    }

    public void initialize() {
        initialized = true;
        if (callback != null) callback.onBillingInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSubscriptionSupported() {
        return initialized;
    }

    /** No store takes the order: the purchase ends with an error. */
    public void subscribe(Activity activity, String productId) {
        if (callback != null) {
            callback.onBillingError(BILLING_UNAVAILABLE, new IllegalStateException("No store to buy " + productId + " from"));
        }
    }

    /** No key checks a purchase here, so none passes. */
    public boolean isValidPurchase(PurchaseInfo purchaseInfo) {
        return false;
    }

    public void release() {
        initialized = false;
        callback = null;
    }
}
