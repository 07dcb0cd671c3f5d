/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: only the members the
 * app calls.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
