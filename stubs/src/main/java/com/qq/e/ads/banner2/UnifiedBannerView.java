// Stand-in for the GDT ad SDK (com.qq.e.*): banner ads.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;

import com.qq.e.comm.AdServer;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * A banner of a slot, itself the view to show: after loadAD it holds a plain strip with the ad's
 * title and a close mark. It reports the exposure once on screen, clicks on the strip and the
 * close mark.
 */
public class UnifiedBannerView extends android.widget.FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private AdServer.Slot slot;
    private String requestId;
    private boolean exposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdServer.request(posId, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot loaded, String id) {
                slot = loaded;
                requestId = id;
                removeAllViews();
                addView(AdServer.creative(getContext(), slot, Color.parseColor("#1565C0"), new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClosed();
                    }
                }), new LayoutParams(-1, -1));
                listener.onADReceive();
                expose();
            }

            @Override
            public void onError(AdError error) {
                listener.onNoAD(error);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expose();
    }

    private void expose() {
        if (slot != null && !exposed && isAttachedToWindow()) {
            exposed = true;
            listener.onADExposure();
        }
    }

    public Map<String, Object> getExtraInfo() {
        return slot == null ? null : AdServer.extraInfo(requestId);
    }

    public String getApkInfoUrl() {
        return slot == null ? null : slot.apkInfoUrl;
    }

    public int getECPM() {
        return slot == null ? -1 : slot.ecpm;
    }

    public void sendWinNotification(int price) {
        AdServer.win(posId, price);
    }

    public void sendLossNotification(int price, int reason, String adnId) {
        AdServer.loss(posId, price, reason, adnId);
    }

    public void destroy() {
        removeAllViews();
        slot = null;
    }
}
