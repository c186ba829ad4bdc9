/* Stand-in for the Facebook mediation adapter of Google Mobile Ads (used as the key of its extras). */
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
