package pellerix.sat.helpers;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;

/**
 * Buys premium through the store's billing service. When the purchase cannot even start, the
 * activity, as the billing handler, hears of it through onBillingError.
 */
public class Purchases {

    public static final String PREMIUM_PRODUCT_ID = "premium";

    private Activity activity;
    private BillingProcessor bp;

    public Purchases(Activity activity, BillingProcessor bp) {
        this.activity = activity;
        this.bp = bp;
    }

    public void purchasePremiumProcess() {
        if (!bp.purchase(activity, PREMIUM_PRODUCT_ID) && activity instanceof BillingProcessor.IBillingHandler) {
            ((BillingProcessor.IBillingHandler) activity).onBillingError(Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        }
    }
}
