/*
 * Modal dialog with one approve button. Pressing it stores a true flag through SpUtils, reports an
 * event through UmengNative and dismisses. The view is built in the constructor.
 */
package brilavan.pay.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.kinetic.jni.UmengNative;

import brilavan.libPay.common.R;

public class ApproveDialog extends Dialog {

    public ApproveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setupView();
    }

    void setupView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.approve_dialog, null);
        view.findViewById(R.id.approve_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.putBoolean("healthFlag", "isHealthFlag", true);
                UmengNative.event("app_frealname_authed_close");
                dismiss();
            }
        });
        // Without these, back or an outside tap would close the dialog and skip both the flag
        // write and the event.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        setContentView(view);
    }
}
