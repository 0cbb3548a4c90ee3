/*
 * Stand-in for the ad network adapter (ad services are not part of this build). Its class only
 * names whose extras bundle an AdRequest carries.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
