/*
 * Stand-in for the consent update listener (the consent SDK belongs to the ad services, which are
 * not part of this build); see ConsentInformation.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);
}
