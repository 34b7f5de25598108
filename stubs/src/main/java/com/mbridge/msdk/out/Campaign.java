// Stand-in for the Mintegral SDK (com.mbridge.msdk): one native ad's creative.
package com.mbridge.msdk.out;

import com.mbridge.msdk.AdServer;

/**
 * The title, description and pictures of a native ad, from its unit's slot.
 */
public class Campaign {
    private final AdServer.Slot slot;

    public Campaign(AdServer.Slot slot) {
        this.slot = slot;
    }

    public String getAppName() {
        return slot.title;
    }

    public String getAppDesc() {
        return slot.desc;
    }

    public String getIconUrl() {
        return slot.imageUrl;
    }

    public String getImageUrl() {
        return slot.imageUrl;
    }

    /** The slot's type: 3 a video ad with a cover picture. */
    public int getType() {
        return slot.type;
    }
}
