/*
 * Starts a one-ad draw request for the slot code in AdParam; the result arrives in
 * DrawAdLoadListener.
 */
package app.ad.kuaishou.agent;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;
import com.brilavan.ad.common.AdParam;

public class KsDrawAgent {

    public void loadAd(AdParam adParam) {

        // The slot code must parse as a long, otherwise NumberFormatException is thrown.
        KsScene scene = new KsScene.Builder(Long.parseLong(adParam.getCode())).adNum(1).build();
        KsAdSDK.getLoadManager().loadDrawAd(scene, new DrawAdLoadListener(this, adParam));
    }
}
