/* Stand-in for the Fortumo SDK's utilities: billing status codes and the payment broadcast setting. */
package mp;

import android.content.Context;

/**
 * Enabling the payment broadcast ignores the context and only stores the permission.
 */
public class MpUtils {
    public static final int MESSAGE_STATUS_NOT_SENT = 0;
    public static final int MESSAGE_STATUS_PENDING = 1;
    public static final int MESSAGE_STATUS_BILLED = 2;
    public static final int MESSAGE_STATUS_FAILED = 3;

    public static final String ACTION_PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";

    private static String broadcastPermission;

    public static void enablePaymentBroadcast(Context context, String permission) {
        broadcastPermission = permission;
    }

    public static String getPaymentBroadcastPermission() {
        return broadcastPermission;
    }
}
