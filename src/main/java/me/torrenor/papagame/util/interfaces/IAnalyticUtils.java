/*
 * Declares the analytics calls the game makes: screen names, category and action events with
 * optional label and value, and purchase start and success events.
 */
package me.torrenor.papagame.util.interfaces;

public interface IAnalyticUtils {
    public void addFacebookEvent(String pEvent, String pData);
    public void addFacebookPurchaseEvent(float pPurchaseAmount, String pCurrency);

    public void sendScreenName(String pScreenName);
    public void sendEvent(String pCategory, String pAction, String pLabel, long pValue);
    public void sendEvent(String pCategory, String pAction, String pLabel);
    public void sendEvent(String pCategory, String pAction);

    public void facebookPurchaseStart(String pProductId, String pCurrency, float pAmount);
    public void facebookPurchaseSuccess(String pProductId, String pCurrency, float pAmount);
}
