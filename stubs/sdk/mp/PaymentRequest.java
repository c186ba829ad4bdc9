/* Stand-in for the Fortumo SDK's payment request: the intent that opens its payment activity. */
package mp;

import android.content.Context;
import android.content.Intent;

/**
 * The builder's fields are copied into an intent for MpActivity, which in these stubs always
 * answers with billing status failed; fields left unset go in as null strings or zero ints, and
 * nothing is checked.
 */
public class PaymentRequest {
    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String EXTRA_SECRET = "service_secret";
    public static final String EXTRA_DISPLAY_STRING = "display_string";
    public static final String EXTRA_PRODUCT_NAME = "product_name";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ICON = "icon";

    private final PaymentRequestBuilder builder;

    private PaymentRequest(PaymentRequestBuilder builder) {
        this.builder = builder;
    }

    public Intent toIntent(Context context) {
        return new Intent(context, MpActivity.class)
                .putExtra(EXTRA_SERVICE_ID, builder.serviceId)
                .putExtra(EXTRA_SECRET, builder.secret)
                .putExtra(EXTRA_DISPLAY_STRING, builder.displayString)
                .putExtra(EXTRA_PRODUCT_NAME, builder.productName)
                .putExtra(EXTRA_TYPE, builder.type)
                .putExtra(EXTRA_ICON, builder.icon);
    }

    public static class PaymentRequestBuilder {
        private String serviceId;
        private String secret;
        private String displayString;
        private String productName;
        private int type;
        private int icon;

        public PaymentRequestBuilder setService(String serviceId, String secret) {
            this.serviceId = serviceId;
            this.secret = secret;
            return this;
        }

        public PaymentRequestBuilder setDisplayString(String displayString) {
            this.displayString = displayString;
            return this;
        }

        public PaymentRequestBuilder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public PaymentRequestBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public PaymentRequestBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
