/*
 * Declares MessageHead as an empty public class with no fields or methods.
 */
package com.solrofen.im.generic;

public class MessageHead {
}
