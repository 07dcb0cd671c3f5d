/*
 * Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: only the members the
 * app calls.
 */
package com.facebook.ads;

/** A loaded ad, as the listeners receive it. */
public interface Ad {
}
