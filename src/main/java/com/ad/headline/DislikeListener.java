/*
 * Reacts to a native banner's dislike dialog: choosing a reason closes the banner through its
 * owner, cancelling does nothing, and the dialog appearing counts as a self-show.
 */
package com.ad.headline;

import com.bytedance.sdk.openadsdk.TTAdDislike;

class DislikeListener implements TTAdDislike.DislikeInteractionCallback{

    final NativeBannerListener listener;

    DislikeListener(NativeBannerListener listener){
        this.listener = listener;
    }


    @Override
    public void onSelected(int i, String s, boolean b) {

        listener.owner.closeBanner(listener.adParam);
    }

    @Override
    public void onCancel() {


    }

    @Override
    public void onShow() {

        listener.adParam.onSelfShow();
    }
}
