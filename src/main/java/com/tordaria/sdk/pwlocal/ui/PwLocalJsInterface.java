/*
 * Package-private class in the UI package, declared with no members.
 */
package com.tordaria.sdk.pwlocal.ui;

class PwLocalJsInterface {
}
