package me.torrenor.papagame.util.interfaces;

public interface IAnalyticUtils {
    public void addFacebookEvent(String pUserId, String pBirthday);
    public void addFacebookPurchaseEvent(float pPurchaseAmount, String pCurrency);

    public void sendScreenName(String pScreenName);
    public void sendEvent(String pCategory, String pAction, String pLabel, long pValue);
    public void sendEvent(String pCategory, String pAction, String pLabel);
    public void sendEvent(String pCategory, String pAction);

    public void facebookPurchaseStart(String pCurrency, String pContentType, float pPrice);
    public void facebookPurchaseSuccess(String pCurrency, String pContentType, float pPrice);
}
