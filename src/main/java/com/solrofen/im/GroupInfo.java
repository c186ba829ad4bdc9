/*
 * Declares GroupInfo as an empty public class with no fields or methods.
 */
package com.solrofen.im;

public class GroupInfo {
}
