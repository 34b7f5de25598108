// Stand-in for the GDT ad SDK (com.qq.e.*): reward video ads.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;

import com.qq.e.comm.AdServer;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * A reward video of a slot. Shown, it is a full-screen dialog with the ad's title (a click) and a
 * close mark; the video plays for PLAY_MS, then reports its end and the reward, which goes with
 * the verification data to the network's server (AdServer.verified). Closing earlier earns
 * nothing.
 */
public class RewardVideoAD {
    /**
     * This stub plays a fixed 3 s for every ad; the GDT SDK plays the video for its own length.
     */
    public static final long PLAY_MS = 3000;
    private final String posId;
    private final RewardVideoADListener listener;
    private ServerSideVerificationOptions options;
    private AdServer.Slot slot;
    private String requestId;
    private boolean shown;
    private Dialog dialog;
    private Runnable playing;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        AdServer.request(posId, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot loaded, String id) {
                slot = loaded;
                requestId = id;
                listener.onADLoad();
                listener.onVideoCached();
            }

            @Override
            public void onError(AdError error) {
                listener.onError(error);
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD(Activity activity) {
        if (slot == null || shown) {
            listener.onError(new AdError(4014, "ad not loaded or already shown"));
            return;
        }
        shown = true;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(AdServer.creative(activity, slot, Color.parseColor("#C62828"), new Runnable() {
            @Override
            public void run() {
                listener.onADClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                close();
            }
        }));
        dialog.show();
        listener.onADShow();
        listener.onADExpose();
        playing = new Runnable() {
            @Override
            public void run() {
                playing = null;
                listener.onVideoComplete();
                if (options != null) {
                    AdServer.verified.add(posId + " " + options.userId + " " + options.customData);
                }
                Map<String, Object> info = new HashMap<>();
                info.put("transId", requestId);
                listener.onReward(info);
            }
        };
        AdServer.post(playing, PLAY_MS);
    }

    private void close() {
        if (playing != null) {
            AdServer.cancel(playing);
            playing = null;
        }
        dialog.dismiss();
        listener.onADClose();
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
