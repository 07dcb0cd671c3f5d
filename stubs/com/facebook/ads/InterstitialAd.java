/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: only the members the
 * app calls.
 */
package com.facebook.ads;

import android.content.Context;

/**
 * A load answers onAdLoaded with a test ad; show() reports displayed, then dismissed, and the ad
 * is then invalidated.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean invalidated;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        invalidated = false;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    /**
     * Dismissal follows at once here; the real SDK waits for the user.
     */
    public boolean show() {
        if (!loaded || invalidated) {
            return false;
        }
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        }
        invalidated = true;
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
