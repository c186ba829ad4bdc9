/*
 * Receives Fortumo payment status broadcasts and logs all their extras. When the billing status
 * shows a completed charge, it reports the purchase to the game and to the analytics helpers. The
 * product_name extra is used as the order id and mapped to a product id through InAppPayHandler.
 * If no product id is found, the success is only logged and the game is not told.
 */
package me.torrenor.papagame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.util.AnalyticUtils;
import me.torrenor.papagame.util.InAppPayHandler;
import me.torrenor.papagame.util.LogUtil;
import me.torrenor.papagame.util.Utils;

public class FortumoPaymentStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        int billingStatus = extras.getInt("billing_status");
        String credit_amount = extras.getString("credit_amount");
        String credit_name = extras.getString("credit_name");
        String message_id = extras.getString("message_id");
        String payment_code = extras.getString("payment_code");
        String price_amount = extras.getString("price_amount");
        String price_currency = extras.getString("price_currency");
        String product_name = extras.getString("product_name");
        String service_id = extras.getString("service_id");
        String user_id = extras.getString("user_id");

        // status 2: billed
        if (billingStatus == 2) {
            // coins is only logged, and a null or empty credit_amount leaves it at 0.
            int coins = 0;
            if (Utils.isNotNull(credit_amount)) {
                coins = Integer.parseInt(credit_amount);
            }
            LogUtil.logFormat("Pay Fortumo FortumoPaymentStatusReceiver : %s", coins);
            handleFortumoPayResultSucc(product_name, price_amount, price_currency);
        }

        LogUtil.logFormat("Pay Fortumo FortumoPaymentStatusReceiver : %s, %s, %s, %s, %s, %s, %s, %s, %s, %s",
                billingStatus, credit_amount, credit_name, message_id, payment_code, price_amount, price_currency, product_name, service_id, user_id);
    }

    /**
     * Reports success to the game with result code 0, as the pending-order path does, and sends
     * generic and per-channel success events. The per-channel event carries the price scaled by
     * Utils.getPriceAmount1000, and the Facebook purchase event carries the raw price parsed as a
     * float along with the currency.
     */
    private void handleFortumoPayResultSucc(String orderId, String priceAmount, String currency) {
        String productId = InAppPayHandler.getInstance().getFortumoProductIdByOrderId(orderId);
        if (Utils.isNull(productId)) {
            LogUtil.logFormat("Pay handleFortumoPayResultSucc fail (productId is empty)");
        } else {
            GameHelper.onPayResult(0, orderId, productId);
            LogUtil.logFormat("Pay handleFortumoPayResultSucc succ");

            AnalyticUtils.getInstance().sendEvent("pay", "pay_success", productId);
            AnalyticUtils.getInstance().addFacebookEvent("pay_success", productId);
            AnalyticUtils.getInstance().sendEvent("pay", "pay_success_by_channel", "wm_fortumo", Utils.getPriceAmount1000(priceAmount).longValue());
            AnalyticUtils.getInstance().addFacebookEvent("pay_success_by_channel", "wm_fortumo");
            AnalyticUtils.getInstance().facebookPurchaseSuccess(productId, currency, Float.valueOf(priceAmount));
        }
    }
}
