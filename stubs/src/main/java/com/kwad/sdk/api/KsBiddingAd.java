// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): what its full-screen, reward and splash ads share.
package com.kwad.sdk.api;

import com.kwad.sdk.AdServer;
import com.kwad.sdk.api.model.AdExposureFailedReason;

/**
 * A loaded ad of a position: its eCPM, the price it is shown at after a won bid, and the report
 * of a lost bid.
 */
public class KsBiddingAd {
    final long posId;
    final AdServer.Slot slot;

    KsBiddingAd(long posId, AdServer.Slot slot) {
        this.posId = posId;
        this.slot = slot;
    }

    public int getECPM() {
        return slot.ecpm;
    }

    public void setBidEcpm(int ecpm) {
        AdServer.reports.add("bid " + posId + " " + ecpm);
    }

    public void reportAdExposureFailed(int reason, AdExposureFailedReason failedReason) {
        AdServer.reports.add("loss " + posId + " " + reason + " " + failedReason.winEcpm);
    }
}
