// Stand-in for the Mintegral SDK (com.mbridge.msdk): what its interstitial and reward video handlers share.
package com.mbridge.msdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One unit's full-screen ad: loads (by a bid token or not) and plays once in AdActivity. A
 * completed play with a user id is sent to the reward callback (rewardCallbacks: "userId|extra").
 */
public class FullScreenAd {
    public static final List<String> rewardCallbacks = new CopyOnWriteArrayList<>();
    private final Context context;
    private final String unitId;
    private AdServer.Ad ad;
    private String requestId;

    /** What the handler reports to its listener. */
    public interface Events {
        void loaded();

        void loadFailed(String message);

        void shown();

        void showFailed(String message);

        void clicked();

        void played();

        void closed(boolean complete);
    }

    public FullScreenAd(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void load(String token, final Events events) {
        AdServer.request(unitId, token, new AdServer.Answer() {
            @Override
            public void onAd(AdServer.Ad loaded) {
                ad = loaded;
                requestId = loaded.requestId;
                events.loaded();
            }

            @Override
            public void onError(String message) {
                events.loadFailed(message);
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }

    public void show(final String userId, final String extra, final Events events) {
        final AdServer.Ad shown = ad;
        ad = null;
        if (shown == null) {
            events.showFailed("no ad loaded for unit " + unitId);
            return;
        }
        AdActivity.play(context, new AdActivity.Screen() {
            @Override
            public AdServer.Slot slot() {
                return shown.slot;
            }

            @Override
            public void shown() {
                events.shown();
            }

            @Override
            public void clicked() {
                events.clicked();
            }

            @Override
            public void played() {
                if (userId != null) {
                    rewardCallbacks.add(userId + "|" + extra);
                }
                events.played();
            }

            @Override
            public void closed(boolean complete) {
                events.closed(complete);
            }
        });
    }
}
