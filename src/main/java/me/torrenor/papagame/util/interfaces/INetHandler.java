/*
 * Declares server calls: review mode check, supported payment systems, voip config as JSON,
 * pending orders, order verification and push token upload.
 */
package me.torrenor.papagame.util.interfaces;

import com.alibaba.fastjson.JSONObject;

public interface INetHandler {
    public boolean checkIsReviewMode();
    public String getPaymentallSupportPaymentSystem();
    public JSONObject getVoipConfig();
    public String getPendingOrders();
    public boolean verifyPaymentOrder(String pProdId, String pPaySysId, String pOrderId);
    public void updatePushToken(String pPushToken, String pProvider);
}
