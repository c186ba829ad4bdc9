package me.torrenor.papagame.constant;

/**
 * Values 1 to 7 must stay distinct. UNLOCK and UNLOCK_PING share a description but are different
 * codes (3 and 4).
 */
public class MatchAdType {
	/**
	 * 长链接断开 广告类型
	 */
	public static final int DISCONNECT = 1;
	
	/**
	 * 主界面的摇奖 广告类型
	 */
	public static final int GIFT = 2;
	
	/**
	 * 游戏内解锁 广告类型
	 */
	public static final int UNLOCK = 3;
	
	/**
	 * 游戏内解锁 广告类型
	 */
	public static final int UNLOCK_PING = 4;
	
	/**
	 * vungle 广告类型
	 */
	public static final int VUNGLE = 5;
	
	/**
	 * chartboost 广告类型
	 */
	public static final int CHARTBOOST = 6;
	
	/**
	 * facebook 广告类型
	 */
	public static final int FACEBOOK = 7;
}
