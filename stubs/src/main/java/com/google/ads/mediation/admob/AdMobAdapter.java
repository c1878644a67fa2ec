package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK: the AdMob adapter class that keys network extras.
 */
public final class AdMobAdapter {
}
