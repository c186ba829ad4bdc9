/*
 * Declares stored values the game reads and writes: a paying-in-progress flag, the voip config as
 * a string, the last order check time and the login user name.
 */
package me.torrenor.papagame.util.interfaces;

public interface IKeyManager {
    public boolean isPaying();
    public void setPaying(boolean a_OnPaying);
    public void setVoipConfig(String pVoipConfig);
    public String getVoipConfig();
    public long getOrderCheckTime();
    public void setOrderCheckTime(long pCheckTime);
    public String getLoginUserName();
    public void setLoginUserName(String pLoginUserName);
}
