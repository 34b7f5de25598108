// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.model): why a loaded ad was not shown.
package com.kwad.sdk.api.model;

/**
 * A lost bid: the eCPM the winning ad was shown at.
 */
public class AdExposureFailedReason {
    public int winEcpm;
}
