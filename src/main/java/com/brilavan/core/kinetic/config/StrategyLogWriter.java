/*
 * Writes a plain-text record of an ad's type, sid, code, agent, strategy name and current time to
 * a file named after its ad position. It writes only when ClientConfig marks the run as an
 * automated test.
 */
package com.brilavan.core.kinetic.config;

import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.kinetic.common.param.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class StrategyLogWriter {

    /**
     * Gives "" for a null map, an absent key or a null value, so the record never holds "null".
     */
    private static String getOrEmpty(Map<String, String> mp, String k) {
        String r = "";
        if (mp != null && mp.containsKey(k)) {
            if (mp.get(k) != null) {
                r = mp.get(k);
            }
        }
        return r;
    }

    public static String formatTime(long time, String formatString) {
        // Each call builds its own formatter, using the default locale and time zone.
        SimpleDateFormat dataFormat = new SimpleDateFormat(formatString);
        return dataFormat.format(new Date(time));
    }

    public static void writeLog(Map<String, String> mp) {
        if (ClientConfig.getInstance().isAutomatedTest()) {
            // The "plamform" line shows the "agent" value; each line ends in \n, and the record
            // ends in \r\n.
            String str = "type = " + getOrEmpty(mp, "type") + "\n" +
                    "sid = " + getOrEmpty(mp, "sid") + "\n" +
                    "code = " + getOrEmpty(mp, "code") + "\n" +
                    "plamform = " + getOrEmpty(mp, "agent") + "\n" +
                    "StrategyName = " + getOrEmpty(mp, "strategyName") + "\n" +
                    "showtime = " + formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") +
                    "\r\n";
            // A missing positionName gives a file named ".txt" in the folder returned by
            // Utils.get_ext_path().
            String filename = getOrEmpty(mp, "positionName");
            FileUtils.writeText(Utils.get_ext_path() + "/" + filename + ".txt", str);
        }
    }
}
