// Stand-in for the Mintegral SDK (com.mbridge.msdk): a splash ad of one unit.
package com.mbridge.msdk.out;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mbridge.msdk.AdServer;

/**
 * Loads the unit (by a bid token or not) and shows it once in the container it is given: the
 * ad's title and description on a coloured screen with a "skip" label counting down the seconds.
 * A click reports a click; skipping or the end of the countdown dismisses it. Showing with no ad
 * loaded, or with another token than the one loaded, fails.
 */
public class MBSplashHandler {
    private final String unitId;
    private final boolean canSkip;
    private final int countdown;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private AdServer.Ad ad;
    private String loadedToken;
    private String requestId;
    private int orientation = 1;

    public MBSplashHandler(String placementId, String unitId) {
        this(placementId, unitId, true, 5);
    }

    public MBSplashHandler(String placementId, String unitId, boolean canSkip, int countdown) {
        this.unitId = unitId;
        this.canSkip = canSkip;
        this.countdown = countdown;
    }

    /** 1 portrait, 2 landscape. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        this.loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        this.showListener = listener;
    }

    public String getRequestId() {
        return requestId;
    }

    public void preLoad() {
        load(null, null);
    }

    public void preLoadByToken(String token) {
        load(token, null);
    }

    public void loadAndShow(ViewGroup container) {
        load(null, container);
    }

    public void show(ViewGroup container) {
        show(container, null);
    }

    public void show(ViewGroup container, String token) {
        AdServer.Ad shown = ad;
        if (shown == null || (loadedToken != null && !loadedToken.equals(token))) {
            showListener.onShowFailed(ids(), "no splash loaded" + (token == null ? "" : " for token " + token));
            return;
        }
        ad = null;
        render(container, shown);
    }

    private MBridgeIds ids() {
        return new MBridgeIds(unitId, requestId);
    }

    private void load(final String token, final ViewGroup container) {
        AdServer.request(unitId, token, new AdServer.Answer() {
            @Override
            public void onAd(AdServer.Ad loaded) {
                ad = loaded;
                loadedToken = token;
                requestId = loaded.requestId;
                if (loadListener != null) {
                    loadListener.onLoadSuccessed(ids(), 1);
                }
                if (container != null) {
                    show(container, token);
                }
            }

            @Override
            public void onError(String message) {
                if (loadListener != null) {
                    loadListener.onLoadFailed(ids(), message, 1);
                }
            }
        });
    }

    private void render(final ViewGroup container, AdServer.Ad shown) {
        final FrameLayout screen = new FrameLayout(container.getContext());
        screen.setTag("mbsplash");
        screen.setBackgroundColor(Color.parseColor("#6A1B9A"));
        LinearLayout texts = new LinearLayout(container.getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        TextView title = new TextView(container.getContext());
        title.setText(shown.slot.title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(orientation == 2 ? 24 : 32);
        title.setGravity(Gravity.CENTER);
        TextView desc = new TextView(container.getContext());
        desc.setText(shown.slot.desc);
        desc.setTextColor(Color.WHITE);
        desc.setGravity(Gravity.CENTER);
        texts.addView(title);
        texts.addView(desc);
        screen.addView(texts, new FrameLayout.LayoutParams(-1, -1));
        final TextView skip = new TextView(container.getContext());
        skip.setTag("skip");
        skip.setTextColor(Color.BLACK);
        skip.setBackgroundColor(Color.WHITE);
        skip.setPadding(24, 12, 24, 12);
        skip.setText((canSkip ? "skip " : "") + countdown);
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP);
        skipParams.setMargins(0, 48, 48, 0);
        screen.addView(skip, skipParams);
        final boolean[] dismissed = {false};
        final Runnable[] tick = new Runnable[1];
        final int[] left = {countdown};
        tick[0] = new Runnable() {
            @Override
            public void run() {
                if (dismissed[0]) {
                    return;
                }
                left[0]--;
                showListener.onAdTick(ids(), left[0] * 1000L);
                if (left[0] <= 0) {
                    dismissed[0] = true;
                    container.removeView(screen);
                    showListener.onDismiss(ids(), 2);
                } else {
                    skip.setText((canSkip ? "skip " : "") + left[0]);
                    AdServer.post(tick[0], 1000);
                }
            }
        };
        texts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListener.onAdClicked(ids());
            }
        });
        if (canSkip) {
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!dismissed[0]) {
                        dismissed[0] = true;
                        container.removeView(screen);
                        showListener.onDismiss(ids(), 1);
                    }
                }
            });
        }
        container.addView(screen, new ViewGroup.LayoutParams(-1, -1));
        showListener.onShowSuccessed(ids());
        AdServer.post(tick[0], 1000);
    }
}
