/*
 * Shows a two-step confirmation for logging out. The first dialog only leads to the second; the
 * second shows the contact email in color and, when confirmed, logs out through AppUtils, finishes
 * the activity and ends the process. Both dialogs pass theme value 4 to AlertDialog.Builder.
 */
package com.brilavan.core.kinetic.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brilavan.core.common.utils.AppUtils;
import com.brilavan.core.kinetic.R;

public class LogoutDialog {
    private static int dpToPx(Context context, float dp) {
        float f = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 100 dp at density 2.0 gives 200.5, truncated to 200.
        return (int) (dp * f + 0.5f);
    }

    public static void showLogoutConfirm(final Activity activity) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity, 4);
        dlgBuilder.setTitle(activity.getResources().getString(R.string.txt_logout_title1));
        dlgBuilder.setMessage(activity.getResources().getString(R.string.txt_logout_content1));
        dlgBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showLogoutFinal(activity);
            }
        });
        dlgBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int i) {
                dlg.dismiss();
            }
        });
        dlgBuilder.create().show();
    }

    public static void showLogoutFinal(final Activity activity) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity, 4);
        dlgBuilder.setTitle(activity.getResources().getString(R.string.txt_logout_title2));
        // getAgreement loads the cached config first, so this is the cached email, or "" if none
        // was ever parsed.
        String email = AgreementConfig.getAgreement().getEmail();

        // The email fills the format placeholder of the string resource, and Html.fromHtml turns
        // the font tag into a colored span.
        CharSequence sequence = Html.fromHtml(String.format(activity.getResources().getString(R.string.txt_logout_content2), "<font color='#3db8f1'>" + email + "</font>"));
        dlgBuilder.setMessage(sequence);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        dlgBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int i) {
                dlg.dismiss();
                AppUtils.logout(activity.getApplicationContext());
                activity.finish();
                // Ends the whole process after the activity is finished, so no other screen of the
                // app stays alive.
                System.exit(0);
            }
        });
        dlgBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int i) {
                dlg.dismiss();
            }
        });
        AlertDialog dialog = dlgBuilder.create();
        dialog.show();
        // Set after show, since the dialog window applies its own layout when shown. The pixel
        // height is treated as dp: a 1920 px screen at density 3 gives 480, which becomes 1440 px.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, dpToPx(activity, ((float) heightPixels) / 4));
    }
}
