package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small shared helpers.
 */
public class CommonUtils {

    /**
     * a / b rounded half-up to scale decimals.
     */
    public static double divide(int a, int b, int scale) {
        // Throws ArithmeticException when b is 0. Example: divide(2, 3, 2) gives 0.67 and
        // divide(1, 3, 2) gives 0.33.
        return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * A meta-data value of the application from the manifest, as text; "" when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all. Numeric and
            // boolean values are returned as their text as well.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
