// Stand-in for the union network SDK (com.qapp.appunion.sdk): interstitial ads.
package com.qapp.appunion.sdk.newapi.plaque;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qapp.appunion.sdk.AdServer;

/**
 * Loads an interstitial for a slot and shows it as a plain dialog over the activity: the ad's
 * title on a coloured card (a click) and a close mark (closes it). Showing before a load ends is
 * an error.
 */
public class Interstitial {
    private final String code;
    private String positionName;
    private AdServer.Slot slot;

    public interface InterstitialLoadListener {
        void onAdLoaded();

        void onAdLoadFail(String message);
    }

    public interface InterstitialOpenListener {
        void onAdShow();

        void onAdError();

        void onAdClicked();

        void onAdClose();
    }

    public Interstitial(Context context, String code) {
        this.code = code;
    }

    public void setPostionName(String positionName) {
        this.positionName = positionName;
    }

    public void loadAd(final InterstitialLoadListener listener) {
        AdServer.request(code, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot loaded) {
                slot = loaded;
                listener.onAdLoaded();
            }

            @Override
            public void onError(String message) {
                listener.onAdLoadFail(message);
            }
        });
    }

    public void showAd(Activity activity, final InterstitialOpenListener listener) {
        if (slot == null) {
            listener.onAdError();
            return;
        }
        final Dialog dialog = new Dialog(activity);
        FrameLayout card = new FrameLayout(activity);
        card.setBackgroundColor(Color.parseColor("#1565C0"));
        card.setContentDescription("interstitial " + positionName);
        TextView title = new TextView(activity);
        title.setText(slot.title);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        card.addView(title, new FrameLayout.LayoutParams(600, 400));
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTag("close");
        card.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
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
                listener.onAdShow();
            }
        });
        dialog.show();
    }
}
