// Stand-in for the native core library (com.brilavan.core.kinetic.jni): its pay bridge to the game.
package com.brilavan.core.kinetic.jni;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What pay tells the native game: the fee table of each ready channel (by pay type) and the
 * replenished orders it delivers. Both are recorded.
 */
public class PayManagerNative {
    public static final Map<Integer, String> feeInfos = new ConcurrentHashMap<>();
    public static final List<HashMap<String, String>> inventory = new CopyOnWriteArrayList<>();

    public static void nativeInsertFeeInfo(int payType, String feeInfo) {
        feeInfos.put(payType, feeInfo);
    }

    public static void nativeOnGotInventoryFinish(HashMap<String, String> order) {
        inventory.add(order);
    }
}
