/*
 * Holds two permission name strings in a nested permission class.
 */
package me.torrenor.papagame;

public final class Manifest {
	public static final class permission {
		public static final String PAYMENT_BROADCAST_PERMISSION = "top.wematch.PAYMENT_BROADCAST_PERMISSION";
		public static final String C2D_MESSAGE = "me.torrenor.papagame.permission.C2D_MESSAGE";
	}
}
