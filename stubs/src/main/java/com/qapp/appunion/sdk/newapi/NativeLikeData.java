// Stand-in for the union network SDK (com.qapp.appunion.sdk): the "you may also like" list.
package com.qapp.appunion.sdk.newapi;

import java.util.ArrayList;
import java.util.List;

/**
 * More ads of a native ad's slot, shown next to a mini video; loading stops when turned off.
 */
public class NativeLikeData {
    private final List<NativeData> likeDataList = new ArrayList<>();
    private boolean loadLike = true;

    public void loadAd(NativeAd nativeAd) {
        if (!loadLike) {
            return;
        }
        nativeAd.loadAd(3, new NativeAd.NativeAdLoadListener() {
            @Override
            public void loadFailed(String message) {
            }

            @Override
            public void loadSuccess(List<NativeData> list) {
                if (loadLike) {
                    likeDataList.addAll(list);
                }
            }
        });
    }

    public void setLoadLike(boolean loadLike) {
        this.loadLike = loadLike;
    }

    public List<NativeData> getLikeDataList() {
        return likeDataList;
    }
}
