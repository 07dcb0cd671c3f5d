/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: only the members the
 * app calls.
 */
package com.facebook.ads;

/** Test devices matter only to the real network: the stand-in serves test ads to every device. */
public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
