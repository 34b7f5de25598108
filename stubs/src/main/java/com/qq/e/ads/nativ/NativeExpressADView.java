// Stand-in for the GDT ad SDK (com.qq.e.*): one native express ad, itself the view to show.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.qq.e.comm.AdServer;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * render() puts in the creative at the asked width (3:2 when the height is automatic) and reports
 * the render. It reports the exposure once on screen, clicks on the creative and its close mark.
 * A video creative preloads on preloadVideo; a video that cannot play reports its error there.
 */
public class NativeExpressADView extends FrameLayout {
    private final String posId;
    private final AdServer.Slot slot;
    private final String requestId;
    private final ADSize size;
    private final NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;
    private boolean exposed;
    private boolean destroyed;

    /** The data behind the ad. */
    public class BoundData {
        /** 2 for a video creative, 1 otherwise. */
        public int getAdPatternType() {
            return slot.video ? 2 : 1;
        }
    }

    NativeExpressADView(Context context, String posId, AdServer.Slot slot, String requestId, ADSize size,
                        NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.slot = slot;
        this.requestId = requestId;
        this.size = size;
        this.listener = listener;
    }

    public BoundData getBoundData() {
        return new BoundData();
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
        mediaListener = listener;
    }

    public void preloadVideo() {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (mediaListener == null) {
                    return;
                }
                mediaListener.onVideoInit(NativeExpressADView.this);
                if (slot.videoBroken) {
                    mediaListener.onVideoError(NativeExpressADView.this, new AdError(6000, "video cannot be played"));
                } else {
                    mediaListener.onVideoCached(NativeExpressADView.this);
                }
            }
        }, 0);
    }

    public void render() {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (size.getWidth() * density);
        int height = size.getHeight() > 0 ? (int) (size.getHeight() * density) : width * 2 / 3;
        removeAllViews();
        addView(AdServer.creative(getContext(), slot, Color.parseColor("#00838F"), new Runnable() {
            @Override
            public void run() {
                listener.onADClicked(NativeExpressADView.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onADClosed(NativeExpressADView.this);
            }
        }), new LayoutParams(width, height));
        // This stub always reports a successful render; the GDT SDK can fail to render and then
        // reports no success.
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onRenderSuccess(NativeExpressADView.this);
            }
        }, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed && !destroyed && getChildCount() > 0) {
            exposed = true;
            listener.onADExposure(this);
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public Map<String, Object> getExtraInfo() {
        return AdServer.extraInfo(requestId);
    }

    public String getApkInfoUrl() {
        return slot.apkInfoUrl;
    }

    public int getECPM() {
        return slot.ecpm;
    }

    public void sendWinNotification(int price) {
        AdServer.win(posId, price);
    }

    public void sendLossNotification(int price, int reason, String adnId) {
        AdServer.loss(posId, price, reason, adnId);
    }
}
