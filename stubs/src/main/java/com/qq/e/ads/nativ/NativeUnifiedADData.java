// Stand-in for the GDT ad SDK (com.qq.e.*): the data of one native ad the app renders itself.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.AdServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Its picture, and the tracking of the views the app binds: the exposure once the container is
 * on screen, a click on any of the click views.
 */
public class NativeUnifiedADData {
    private final AdServer.Slot slot;
    private final String requestId;
    private NativeADEventListener listener;
    private NativeAdContainer bound;
    private boolean exposed;

    NativeUnifiedADData(AdServer.Slot slot, String requestId) {
        this.slot = slot;
        this.requestId = requestId;
    }

    public String getImgUrl() {
        return slot.imageUrl;
    }

    public List<String> getImgList() {
        List<String> list = new ArrayList<>();
        if (slot.imageUrl != null) {
            list.add(slot.imageUrl);
        }
        return list;
    }

    public int getPictureWidth() {
        return slot.pictureWidth;
    }

    public int getPictureHeight() {
        return slot.pictureHeight;
    }

    public Map<String, Object> getExtraInfo() {
        return AdServer.extraInfo(requestId);
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
        expose(null);
    }

    /**
     * This stub ignores context and logoParams and adds no ad logo, unlike the GDT SDK, which
     * places its logo in the container by logoParams.
     */
    public void bindAdToView(Context context, final NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews) {
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onADClicked();
                        }
                    }
                });
            }
        }
        container.setOnShown(new Runnable() {
            @Override
            public void run() {
                expose(container);
            }
        });
        expose(container);
    }

    private void expose(NativeAdContainer container) {
        if (container != null) {
            bound = container;
        }
        if (!exposed && listener != null && bound != null && bound.isAttachedToWindow()) {
            exposed = true;
            listener.onADExposed();
        }
    }
}
