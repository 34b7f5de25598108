// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.core.response.model): its ad statistics hook.
package com.kwad.sdk.core.response.model;

import com.kwad.sdk.AdServer;

/**
 * The statistics hook the agents call when a load answers: the slot code is counted.
 */
public class AdTemplate {
    public static void tjEvent(String code) {
        AdServer.reports.add("tj " + code);
    }
}
