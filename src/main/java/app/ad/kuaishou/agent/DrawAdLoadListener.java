/*
 * Receives the result of a draw-ad request and turns the first returned ad into a native result on
 * the shared AdParam. An error passes the SDK code on as a string. A successful load wraps the
 * ad's ready-made view in a NativeData and attaches a DrawInteractionListener, so clicks, shows
 * and playback errors reach the same AdParam; onNativeLoaded then hands the data on.
 */
package app.ad.kuaishou.agent;

import android.view.View;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.brilavan.ad.adapter.KuaiShouAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.Logger;

import java.util.List;

class DrawAdLoadListener implements KsLoadManager.DrawAdListener {

    /**
     * Read by DrawInteractionListener, which reports all of its events through this field.
     */
    final AdParam adParam;

    @Override
    public void onError(int i, String s) {
        // The numeric code is passed on as text, so code 40003 becomes "40003".
        adParam.onLoadFail(i + "", s);
    }

    @Override
    public void onDrawAdLoad(List<KsDrawAd> list) {
        Logger.d(KuaiShouAdapter.TAG, "KSDrawAgent onDrawAdLoad");
        NativeData nativeParam = new NativeData(AdCoordinator.getAdManager().getApplication(), adParam);
        // Only the first ad is used, which matches the single-ad request built in KsDrawAgent.
        KsDrawAd drawAd = list.get(0);
        // Signals that data arrived before the view is built and onNativeLoaded is called below.
        adParam.onLoadData();
        drawAd.setAdInteractionListener(new DrawInteractionListener(this));
        View view = drawAd.getDrawView(AdCoordinator.getAdManager().getApplication());
        nativeParam.setAdView(view);
        // The view binder does nothing, because the finished draw view is handed over through
        // setAdView.
        nativeParam.setViewBinder(new NativeData.ViewBinder() {
            @Override
            public void bindView(NativeAdHolder holder, List<View> list, FrameLayout.LayoutParams layoutParams) {

            }
        });
        adParam.onNativeLoaded(nativeParam);
    }

    DrawAdLoadListener(KsDrawAgent drawAgent,  AdParam adParam) {
        this.adParam = adParam;
    }
}
