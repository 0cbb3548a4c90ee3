/*
 * Lets a component hand out its shared BillingManager through one getter.
 */
package com.gmail.bigmeapps.feedinganddiapers.billing;

public interface BillingProvider {
    BillingManager getBillingManager();
}
