/*
 * Stand-in for the Fortumo payment activity: no operator bills here, so it answers every request
 * with billing status failed, and sends no billed broadcast.
 */
package mp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent()
                .putExtra(PaymentResponse.EXTRA_BILLING_STATUS, MpUtils.MESSAGE_STATUS_FAILED)
                .putExtra(PaymentRequest.EXTRA_PRODUCT_NAME, getIntent().getStringExtra(PaymentRequest.EXTRA_PRODUCT_NAME));
        setResult(RESULT_OK, result);
        finish();
    }
}
