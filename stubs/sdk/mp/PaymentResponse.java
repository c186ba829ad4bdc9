/* Stand-in for the Fortumo SDK's payment response, read from the payment activity's result. */
package mp;

import android.content.Intent;

public class PaymentResponse {
    public static final String EXTRA_BILLING_STATUS = "billing_status";

    private final int billingStatus;
    private final String productName;

    public PaymentResponse(Intent data) {
        billingStatus = data.getIntExtra(EXTRA_BILLING_STATUS, MpUtils.MESSAGE_STATUS_NOT_SENT);
        productName = data.getStringExtra(PaymentRequest.EXTRA_PRODUCT_NAME);
    }

    public int getBillingStatus() {
        return billingStatus;
    }

    public String getProductName() {
        return productName;
    }
}
