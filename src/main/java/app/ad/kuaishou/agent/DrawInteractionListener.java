/*
 * Forwards draw-ad events to the AdParam held by the load listener that created it. Clicks and
 * shows map to onClick and onShow, a playback error becomes an open failure, and the other
 * playback events are ignored.
 */
package app.ad.kuaishou.agent;

import com.kwad.sdk.api.KsDrawAd;

class DrawInteractionListener implements KsDrawAd.AdInteractionListener {

    final DrawAdLoadListener outer;

    @Override
    public void onAdClicked() {
        outer.adParam.onClick();
    }

    @Override
    public void onAdShow() {
        outer.adParam.onShow();
    }

    @Override
    public void onVideoPlayStart() {
    }

    @Override
    public void onVideoPlayResume() {
    }

    @Override
    public void onVideoPlayPause() {
    }

    @Override
    public void onVideoPlayEnd() {
    }

    @Override
    public void onVideoPlayError() {
        outer.adParam.onOpenFailSimple("", "onVideoPlayError");
    }

    DrawInteractionListener(DrawAdLoadListener loadListener) {
        outer = loadListener;
    }
}
