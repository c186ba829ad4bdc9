/*
 * Lists three network states: NONE, WIFI and MOBILE, with ordinals 0, 1 and 2 in that order.
 */
package com.solrofen.im;

public enum NetworkType {
	NONE, WIFI, MOBILE
}
