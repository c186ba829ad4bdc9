/*
 * Product id strings for in-app items. The numeric suffixes 001, 005, 010, 020, 050 and 060 are
 * not declared in ascending order, and two ids use words instead of numbers.
 */
package me.torrenor.papagame.constant;

public class GoogleInAppProductIDs {

	public static final String MONTHLY_CARD = "me.torrenor.papagame.monthly";

	public static final String PILE_OF_COINS = "me.torrenor.papagame.001";
	
	public static final String STARTER_PACK_SALE = "me.torrenor.papagame.first.world";

	public static final String TWO_BAGS_OF_COINS = "me.torrenor.papagame.010";

	public static final String THREE_BAGS_OF_COINS = "me.torrenor.papagame.020";
	
	public static final String A_BAG_OF_COINS = "me.torrenor.papagame.005";

	public static final String COIN_CHEST = "me.torrenor.papagame.050";

	public static final String STACK_OF_COINS = "me.torrenor.papagame.060";
	
}
