// Stand-in for the Pangle SDK's dislike dialog: the user picks why the ad should go.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A list of reasons; picking one reports it, dismissing the dialog cancels.
 */
public class TTAdDislike {
    private static final String[] REASONS = {"\u4e0d\u611f\u5174\u8da3", "\u5185\u5bb9\u91cd\u590d"};
    private final Activity activity;
    private DislikeInteractionCallback callback;

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }

    TTAdDislike(Activity activity) {
        this.activity = activity;
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        new AlertDialog.Builder(activity)
                .setItems(REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSelected(which, REASONS[which], false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
        callback.onShow();
    }
}
