// Stand-in for the GDT ad SDK (com.qq.e.*): native ads the app renders itself.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.AdServer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the data of native ads of a slot: title, picture and the click and exposure tracking of
 * the views the app binds.
 */
public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Every ad of the slot is the same creative, so count copies of it come. */
    public void loadData(final int count) {
        AdServer.request(posId, new AdServer.Answer() {
            @Override
            public void onSlot(AdServer.Slot slot, String requestId) {
                List<NativeUnifiedADData> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(new NativeUnifiedADData(slot, requestId));
                }
                listener.onADLoaded(list);
            }

            @Override
            public void onError(AdError error) {
                listener.onNoAD(error);
            }
        });
    }
}
