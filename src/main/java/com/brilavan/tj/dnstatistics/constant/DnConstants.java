package com.brilavan.tj.dnstatistics.constant;

import com.brilavan.core.kinetic.common.param.Utils;

/**
 * Analytics constants.
 */
public class DnConstants {
    /**
     * Backup upload address, used while the server config names none: the "ip" host of the
     * HostUrl setting.
     */
    public static final String DEFAULT_BD_IP = Utils.getHostUrl("ip", "/v4/postSdkData");
}
