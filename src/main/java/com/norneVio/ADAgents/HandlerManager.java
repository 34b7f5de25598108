package com.norneVio.ADAgents;

import android.content.Context;

import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;

import java.util.HashMap;

/**
 * Cache of the Mintegral full-screen handlers: one handler of each kind per unit id, made on the
 * first request and handed out again for later loads of that unit.
 */
public class HandlerManager {
    /**
     * One instance serves the whole process, so all callers share the three caches.
     */
    private static final HandlerManager instance = new HandlerManager();
    private final HashMap<String, MBBidInterstitialVideoHandler> bidInterstitialHandlers = new HashMap<>();
    private final HashMap<String, MBBidRewardVideoHandler> bidRewardVideoHandlers = new HashMap<>();
    private final HashMap<String, MBRewardVideoHandler> rewardVideoHandlers = new HashMap<>();

    public static HandlerManager getInstance() {
        return instance;
    }

    /**
     * Handlers are keyed by unit id only. Once a handler exists, later calls get it back and their
     * context and placement id are ignored; the handler keeps the first caller's context.
     * Synchronization keeps two first requests for the same unit from creating two handlers.
     */
    public synchronized MBBidInterstitialVideoHandler getBidInterstitialHandler(Context context, String placementId, String unitId) {
        MBBidInterstitialVideoHandler handler = bidInterstitialHandlers.get(unitId);
        if (handler == null) {
            handler = new MBBidInterstitialVideoHandler(context, placementId, unitId);
            bidInterstitialHandlers.put(unitId, handler);
        }
        return handler;
    }

    /**
     * Each handler kind has its own map, so one unit id can hold a handler of each kind.
     */
    public synchronized MBBidRewardVideoHandler getBidRewardVideoHandler(Context context, String placementId, String unitId) {
        MBBidRewardVideoHandler handler = bidRewardVideoHandlers.get(unitId);
        if (handler == null) {
            handler = new MBBidRewardVideoHandler(context, placementId, unitId);
            bidRewardVideoHandlers.put(unitId, handler);
        }
        return handler;
    }

    /**
     * This follows the same rule: the first call for a unit creates the handler and fixes its
     * context and placement id.
     */
    public synchronized MBRewardVideoHandler getRewardVideoHandler(Context context, String placementId, String unitId) {
        MBRewardVideoHandler handler = rewardVideoHandlers.get(unitId);
        if (handler == null) {
            handler = new MBRewardVideoHandler(context, placementId, unitId);
            rewardVideoHandlers.put(unitId, handler);
        }
        return handler;
    }
}
