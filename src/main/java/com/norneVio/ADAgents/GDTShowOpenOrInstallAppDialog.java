package com.norneVio.ADAgents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.core.common.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * After a plaque or video opens, AdCoordinator calls getInstance (by name): an app a GDT ad
 * advertised (GdtUtils.reportedPkgs) that is now installed is offered to be opened, each app once.
 */
public class GDTShowOpenOrInstallAppDialog {
    /**
     * Apps added here are remembered for the life of the process. An app offered once, whether
     * opened or declined, is never offered again.
     */
    private static final Set<String> offered = new HashSet<>();

    public void getInstance() {
        final Activity activity = AdCoordinator.getAdManager().getCurrentActivity();
        if (activity == null) {
            return;
        }
        PackageManager pm = activity.getPackageManager();
        for (final String pkg : GdtUtils.reportedPkgs.keySet()) {
            final Intent launch = pm.getLaunchIntentForPackage(pkg);
            // The launch intent is checked before the package is marked. An app not yet installed
            // is therefore not recorded and can still be offered on a later call.
            if (launch == null || !offered.add(pkg)) {
                continue;
            }
            Logger.d("ad-gdt", "offer to open " + pkg);
            // The package name is the title when the app's label cannot be looked up.
            CharSequence label = pkg;
            try {
                label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0));
            } catch (PackageManager.NameNotFoundException e) {
                Logger.d("ad-gdt", "no label for " + pkg);
            }
            new AlertDialog.Builder(activity)
                    .setTitle(label)
                    .setMessage("应用已安装，是否打开？")
                    .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(launch);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
            // At most one dialog is shown per call. Any other installed apps wait for a later
            // call.
            return;
        }
    }
}
