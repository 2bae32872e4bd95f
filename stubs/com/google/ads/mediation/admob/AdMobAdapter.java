// Stand-in for the AdMob mediation adapter class, the key under which AdRequest keeps AdMob's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
