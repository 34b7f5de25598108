// Stand-in for the GDT ad SDK (com.qq.e.*): whether an app download asks the user first.
package com.qq.e.ads.cfg;

/**
 * The GDT SDK also has Default; this stub lacks it.
 */
public enum DownAPPConfirmPolicy {
    NOConfirm
}
