// Stand-in for the GDT ad SDK (com.qq.e.*): half-screen and full-screen interstitial ads.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.AdServer;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * An interstitial of a slot. loadAD loads a half-screen one, loadFullScreenAD a full-screen one;
 * either reports the data, a video's caching and the render. Shown, it is a plain dialog: the
 * ad's title on a coloured card (a click) and a close mark (closes it). A full-screen video plays
 * for PLAY_MS, then reports its end and the reward.
 */
public class UnifiedInterstitialAD {
    public static final long PLAY_MS = 3000;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private ADRewardListener rewardListener;
    private AdServer.Slot slot;
    private String requestId;
    private Dialog dialog;
    private Runnable playing;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * This stub ignores these three settings, which the GDT SDK applies to the video ads it loads
     * and plays.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        mediaListener = listener;
    }

    public void setRewardListener(ADRewardListener listener) {
        rewardListener = listener;
    }

    public void loadAD() {
        load();
    }

    public void loadFullScreenAD() {
        load();
    }

    private void load() {
        AdServer.request(posId, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot loaded, String id) {
                slot = loaded;
                requestId = id;
                listener.onADReceive();
                if (slot.video) {
                    listener.onVideoCached();
                }
                listener.onRenderSuccess();
            }

            @Override
            public void onError(AdError error) {
                listener.onNoAD(error);
            }
        });
    }

    public void show(Activity activity) {
        open(activity, false);
    }

    public void showFullScreenAD(Activity activity) {
        open(activity, true);
    }

    private void open(Activity activity, boolean full) {
        if (slot == null || dialog != null) {
            return;
        }
        dialog = new Dialog(activity, full ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Dialog);
        dialog.setCancelable(false);
        dialog.setContentView(AdServer.creative(activity, slot, Color.parseColor("#6A1B9A"), new Runnable() {
            @Override
            public void run() {
                listener.onADClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                close();
            }
        }));
        if (!full) {
            int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
            dialog.getWindow().setLayout(width, width * 2 / 3);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
        if (slot.video && mediaListener != null) {
            mediaListener.onVideoStart();
        }
        if (full && slot.video) {
            playing = new Runnable() {
                @Override
                public void run() {
                    playing = null;
                    if (mediaListener != null) {
                        mediaListener.onVideoComplete();
                    }
                    if (rewardListener != null) {
                        Map<String, Object> info = new HashMap<>();
                        info.put("transId", requestId);
                        rewardListener.onReward(info);
                    }
                }
            };
            AdServer.post(playing, PLAY_MS);
        }
    }

    /**
     * Takes a showing ad down and reports the close; an ad not showing has nothing to close.
     */
    public void close() {
        if (dialog == null) {
            return;
        }
        if (playing != null) {
            AdServer.cancel(playing);
            playing = null;
        }
        dialog.dismiss();
        dialog = null;
        slot = null;
        listener.onADClosed();
    }

    public void destroy() {
        slot = null;
    }

    public int getAdPatternType() {
        return slot != null && slot.video ? 2 : 1;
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
