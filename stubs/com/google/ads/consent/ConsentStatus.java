/*
 * Stand-in for the ad consent status (the consent SDK belongs to the ad services, which are not
 * part of this build); see ConsentInformation.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
