/*
 * Declares in-app payment across the three channels grouped below, each with setup, a purchase
 * started from an Activity and a result handler fed the resultCode and Intent of the returned
 * activity result. initProductInCountryData and handlePaymentMethod sit above the channels and
 * route a chosen PaymentMethodData to one of them.
 */
package me.torrenor.papagame.util.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import me.torrenor.papagame.model.PaymentMethodData;
import me.torrenor.papagame.model.ProductInfo;

public interface IInAppPayHandler {

    public void initProductInCountryData();
    public void handlePaymentMethod(final PaymentMethodData a_PaymentMethodData);

    // Fortumo Pay
    public void initFortumo(Context pContext);
    public void purchaseThroughFortumo(Activity pActivity, String a_ProductId);
    public void handleFortumoPayResult(int resultCode, Intent data);
    public String getFortumoProductIdByOrderId(String pOrderId);

    // Google InApp Billing
    public boolean checkPlayServicesIsOK(Context pContext);
    public void initGoogleInAppBilling(Context pContext);
    /**
     * Purchases start from an Activity; the outcome comes back through handleGooglePayResult with
     * the activity's result code and data.
     */
    public void purchaseOneGoogleInAppBillingItem(Activity pActivity, String a_ProductId);
    public void getGoogleInAppBillingProductInfos();
    public ProductInfo findProductInfoByProductId(String a_ProductId);
    public void handleGooglePayResult(int pResultCode, Intent pData);
    public void destroyGoogleInAppBilling(Context pContext);
    public void releaseGoogleInAppBillingItem(String a_PurchaseToken);
    public void releaseGoogleInAppBillingItemWithToken(String a_PurchaseToken);
    /**
     * Takes the pending order ids and a package name and returns the query result as a String.
     */
    public String queryGoogleInAppBillingPurchaseItem(String[] a_PendingOrders, String a_PackageName);
    public void queryThenReleaseGoogleInAppBillingPurchasedItem();

    // Tordaria
    public void initTordaria();
    public void purchaseThroughTordaria(Activity a_FragmentActivity, String a_ItemRefId, String a_ItemName);
    public void handleTordariaPayResult(int resultCode, Intent data);
}
