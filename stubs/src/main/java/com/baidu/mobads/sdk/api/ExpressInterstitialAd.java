// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): express interstitial ads.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.AdServer;

/**
 * Loads an interstitial for a slot and shows it as a plain dialog over the activity: the ad's
 * title on a coloured card (a click) and a close mark (closes it). Showing an ad that did not load
 * is an exposure failure.
 */
public class ExpressInterstitialAd {
    private final String code;
    private ExpressInterstitialListener listener;
    private AdServer.Slot slot;

    public ExpressInterstitialAd(Context context, String code) {
        this.code = code;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdServer.request(code, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot loaded) {
                slot = loaded;
                listener.onADLoaded();
                listener.onAdCacheSuccess();
            }

            @Override
            public void onError(int error, String message) {
                if (error == AdServer.ERROR_NO_AD) {
                    listener.onNoAd(error, message);
                } else {
                    listener.onAdFailed(error, message);
                }
            }
        });
    }

    public void show(Activity activity) {
        if (slot == null) {
            listener.onADExposureFailed();
            return;
        }
        final Dialog dialog = new Dialog(activity);
        FrameLayout card = new FrameLayout(activity);
        card.setBackgroundColor(Color.parseColor("#1565C0"));
        card.setContentDescription("interstitial " + code);
        TextView title = new TextView(activity);
        title.setText(slot.title);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        card.addView(title, new FrameLayout.LayoutParams(-1, 400));
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTag("close");
        card.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAdClose();
            }
        });
        dialog.setContentView(card);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                listener.onADExposed();
            }
        });
        dialog.show();
    }

    public String getECPMLevel() {
        return slot != null ? slot.ecpmLevel : null;
    }

    public void biddingSuccess(String price) {
        AdServer.reports.add("win " + code + " " + price);
    }

    public void biddingFail(String reason) {
        AdServer.reports.add("loss " + code + " " + reason);
    }
}
