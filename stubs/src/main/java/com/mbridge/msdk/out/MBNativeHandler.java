// Stand-in for the Mintegral SDK (com.mbridge.msdk): loads a native ad and takes the clicks on its views.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import com.mbridge.msdk.AdServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the unit named in its properties and answers with one campaign. Registering a view makes
 * its click views (or the view) report clicks, and reports the impression.
 */
public class MBNativeHandler {
    private final String unitId;
    private NativeListener.NativeAdListener listener;
    private String requestId;

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.unitId = (String) properties.get("unit_id");
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(null);
    }

    void load(String token) {
        AdServer.request(unitId, token, new AdServer.Answer() {
            @Override
            public void onAd(AdServer.Ad ad) {
                requestId = ad.requestId;
                List<Campaign> campaigns = new ArrayList<>();
                campaigns.add(new Campaign(ad.slot));
                listener.onAdLoaded(campaigns, 0);
            }

            @Override
            public void onError(String message) {
                listener.onAdLoadError(message);
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }

    public void registerView(View view, List<View> clickViews, final Campaign campaign) {
        List<View> views = clickViews == null || clickViews.isEmpty() ? Collections.singletonList(view) : clickViews;
        for (View clickView : views) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick(campaign);
                }
            });
        }
        listener.onLoggingImpression(0);
    }
}
