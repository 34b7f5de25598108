// Stand-in for the GDT ad SDK (com.qq.e.*): splash ads.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.AdServer;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * A splash of a slot: fetchAndShowIn loads it and shows it in the container at once, fetchAdOnly
 * loads it for a later showAd. Shown, it fills the container with the ad's title (a click) and a
 * skip mark, and counts down the slot's seconds with a tick each second; at the end of the count
 * or on skip it is dismissed.
 */
public class SplashAD {
    private final String posId;
    private final SplashADListener listener;
    private AdServer.Slot slot;
    private String requestId;
    private ViewGroup container;
    private long left;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            listener.onADTick(left);
            if (left <= 0) {
                dismiss();
            } else {
                left -= 1000;
                AdServer.post(this, 1000);
            }
        }
    };

    /**
     * fetchDelay and context are ignored in this stub, unlike the GDT SDK, which gives up a fetch
     * that takes longer than fetchDelay.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this(context, posId, listener, 0);
    }

    public void fetchAdOnly() {
        fetch(null);
    }

    public void fetchAndShowIn(ViewGroup container) {
        fetch(container);
    }

    private void fetch(final ViewGroup showIn) {
        AdServer.request(posId, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot loaded, String id) {
                slot = loaded;
                requestId = id;
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
                if (showIn != null) {
                    showAd(showIn);
                }
            }

            @Override
            public void onError(AdError error) {
                listener.onNoAD(error);
            }
        });
    }

    public void showAd(ViewGroup viewGroup) {
        if (slot == null || container != null) {
            listener.onNoAD(new AdError(4004, "splash not loaded or already shown"));
            return;
        }
        container = viewGroup;
        container.addView(AdServer.creative(container.getContext(), slot, Color.parseColor("#EF6C00"), new Runnable() {
            @Override
            public void run() {
                listener.onADClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }), new ViewGroup.LayoutParams(-1, -1));
        listener.onADPresent();
        listener.onADExposure();
        left = slot.seconds * 1000L;
        tick.run();
    }

    private void dismiss() {
        if (slot == null) {
            return;
        }
        AdServer.cancel(tick);
        slot = null;
        listener.onADDismissed();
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
}
