/*
 * Stand-in for the Google Mobile Ads interstitial, which is not rebuilt here; the app only holds
 * a field of this type.
 */
package com.google.android.gms.ads;

public class h {
}
