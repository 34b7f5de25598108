// Stand-in for the GDT ad SDK (com.qq.e.*): native express ads (rendered by the SDK).
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.AdServer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads native express ads of a slot at the asked size; each comes as a NativeExpressADView that
 * renders itself on render().
 */
public class NativeExpressAD {
    private final Context context;
    private final ADSize size;
    private final String posId;
    private final NativeExpressADListener listener;

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onNoAD(AdError error);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);
    }

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * This stub ignores these four settings, which the GDT SDK applies to the ads it loads.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    /** Every ad of the slot is the same creative, so count copies of it come. */
    public void loadAD(final int count) {
        AdServer.request(posId, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot, String requestId) {
                List<NativeExpressADView> views = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    views.add(new NativeExpressADView(context, posId, slot, requestId, size, listener));
                }
                listener.onADLoaded(views);
            }

            @Override
            public void onError(AdError error) {
                listener.onNoAD(error);
            }
        });
    }
}
