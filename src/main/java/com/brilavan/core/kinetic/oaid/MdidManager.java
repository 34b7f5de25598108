/*
 * Keeps one device identifier for the process, read from and written to PrefsManager storage,
 * which every read of it re-checks. A value delivered through onOaidResult or getOaid goes to
 * updateOaid, which hashes a valid value into a name-based UUID and stores it. Otherwise
 * resolveDeviceId walks an ordered chain of device properties, and each step runs only while no
 * valid id exists, recording which source won. getOaid polls storage and, once 1500 ms have passed
 * since its first empty call, forces updateOaid, while getEncodedIdSource returns the recorded
 * source tag encoded by DataEncoder.
 */
package com.brilavan.core.kinetic.oaid;

import android.os.Build;
import android.text.TextUtils;

import com.brilavan.core.common.utils.DataEncoder;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.manager.CoreManager;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MdidManager {
    /**
     * Cache of the current identifier; getOaid and updateOaid overwrite it from storage first, so
     * the stored value takes precedence.
     */
    private String  oaid;
    /**
     * Lets updateOaid absorb exactly one empty SDK result; getOaid raises it before forcing, so
     * forced calls skip that wait.
     */
    private int  retryCount = 0;
    /**
     * Milliseconds of the first empty getOaid call after CoreManager initialized; zero means the
     * timer has not started.
     */
    private long firstRequestTime = 0;
    /**
     * Tag of the winning fallback, the raw value or hardware string plus ",1" to ",6" for the step
     * that produced the id.
     */
    private String  identifierSource;
    private static MdidManager instance = null;

    /**
     * Every success goes through UUID.nameUUIDFromBytes, so the same input string always yields
     * the same UUID; each later step first checks isValidId, so an earlier success skips the rest.
     */
    private void resolveDeviceId() {
        String tTmpOaid;
        // Below API 26 the Android id concatenated with hardware info is tried first; from API 26
        // on, this step is skipped.
        if (Build.VERSION.SDK_INT < 26) {
            tTmpOaid = Utils.get_androidid() + Utils.get_hardware();
            if (!TextUtils.isEmpty(tTmpOaid)) {
                identifierSource = Utils.get_hardware()+",1";
                oaid = UUID.nameUUIDFromBytes(tTmpOaid.getBytes()).toString();
            }
            Logger.log("MdidManager", "唯一标识方式->androidid+硬件信息："+tTmpOaid);
        }
        if (!isValidId(oaid)) {
            tTmpOaid = Utils.get_imei();
            if (!TextUtils.isEmpty(tTmpOaid)) {
                identifierSource = tTmpOaid+",2";
                oaid = UUID.nameUUIDFromBytes(tTmpOaid.getBytes()).toString();
            }
            Logger.log("MdidManager", "唯一标识方式->Imei："+tTmpOaid);
        }
        if (!isValidId(oaid)) {
            tTmpOaid = Utils.get_mac();
            if (!TextUtils.isEmpty(tTmpOaid)) {
                identifierSource = tTmpOaid+",3";
                oaid = UUID.nameUUIDFromBytes(tTmpOaid.getBytes()).toString();
            }
            Logger.log("MdidManager", ""+tTmpOaid);
        }
        if(!isValidId(oaid)){
            String tManufacturer = Utils.get_brand();
            // The hostname step applies only when the lowercased brand equals one of the two
            // listed values.
            if(!TextUtils.isEmpty(tManufacturer) && ( tManufacturer.toLowerCase().equals("") || tManufacturer.toLowerCase().equals("honor"))){
                tTmpOaid = Utils.get_hostName("")+Utils.get_hardware();
                if(!TextUtils.isEmpty(tTmpOaid)){
                    identifierSource = Utils.get_hardware()+",4";
                    oaid = UUID.nameUUIDFromBytes(tTmpOaid.getBytes()).toString();
                }
                Logger.log("MdidManager", "唯一标识方式->hostname+硬件信息："+tTmpOaid);
            }
        }
        // Serial is used only from API 26 and only when it is neither empty nor Build.UNKNOWN, the
        // value Android reports when the serial is unavailable.
        if (!isValidId(oaid) && Build.VERSION.SDK_INT >= 26) {
            String tSerial = Utils.get_serial();
            if (!TextUtils.isEmpty(tSerial) && !tSerial.equals(Build.UNKNOWN)) {
                tTmpOaid = Utils.get_serial() + Utils.get_id();
                if (!TextUtils.isEmpty(tTmpOaid)) {
                    identifierSource = Utils.get_id()+",5";
                    oaid = UUID.nameUUIDFromBytes(tTmpOaid.getBytes()).toString();
                }
                Logger.log("MdidManager", "唯一标识方式->硬件序列号+设备版本号："+tTmpOaid);
            }
        }
        if(!isValidId(oaid)){
            tTmpOaid = Utils.bootTime()+Utils.get_hardware();
            if(!TextUtils.isEmpty(tTmpOaid)){
                identifierSource = Utils.get_hardware()+",6";
                oaid = UUID.nameUUIDFromBytes(tTmpOaid.getBytes()).toString();
            }
            Logger.log("MdidManager", "唯一标识方式->开机时间+硬件信息："+tTmpOaid);
        }
        // "000" marks that no source produced a valid id.
        if (!isValidId(oaid)) {
            Logger.log("MdidManager", "唯一标识方式->000");
            oaid = "000";
        }

        // The failure marker is never persisted, so storage stays empty and later getOaid calls
        // can retry.
        if(!oaid.equals("000")){
            PrefsManager.getStore().putString("", oaid);
            PrefsManager.getStore().putString("dn_other", identifierSource);
        }

    }

    public static MdidManager getInstance() {
        if (null == instance) {
            instance = new MdidManager();
        }
        return instance;
    }

    /**
     * Null or empty input is rejected; any other value is valid unless it fully matches the
     * pattern.
     */
    boolean isValidId(String oaid) {
        if (TextUtils.isEmpty(oaid)) return false;
        Pattern pt = Pattern.compile("");
        Matcher mc = pt.matcher(oaid);
        return !mc.matches();
    }


    /**
     * Example: first empty call at 10000 ms records the time, a call at 10800 does nothing, a call
     * at 11600 (1600 > 1500) increments retryCount and forces updateOaid, whose result is
     * returned.
     */
    public String getOaid() {
        oaid = PrefsManager.getString("", "");
        if( TextUtils.isEmpty(oaid) && CoreManager.instance().isInitialized()){
            long t_current_time = System.currentTimeMillis();
            if(firstRequestTime==0)
                firstRequestTime = t_current_time;
            else{
                if((t_current_time - firstRequestTime)>1500){
                    retryCount++;
                    updateOaid(Utils.get_oaid(),true);
                }
            }

        }
        return oaid;

    }

    /**
     * After a restart the in-memory tag is empty, so the persisted "dn_other" value is used.
     */
    public String getEncodedIdSource() {
        if(TextUtils.isEmpty(identifierSource)){
            identifierSource = PrefsManager.getStore().getString("dn_other", "");
            if(TextUtils.isEmpty(identifierSource))
                identifierSource = "";
        }
        String tTmpdn_other = DataEncoder.encode(identifierSource.getBytes());
        Logger.log("MdidManager", "encode_other->"+tTmpdn_other);
        return tTmpdn_other;

    }

    /**
     * SDK callback path; it is not forced, so the fallback chain runs only when CoreManager has a
     * default activity.
     */
    public void onOaidResult(String sdkOaid) {
        updateOaid(sdkOaid,false);
    }

    /**
     * A valid stored id always wins; the incoming value is then ignored.
     */
    public void updateOaid(String sdkOaid, boolean forceResolve){
        oaid = PrefsManager.getString("", "");
        if (isValidId(oaid)) {
            return;
        }

        // The first empty result with no prior attempt only increments retryCount, so a second
        // empty call proceeds to the fallback.
        if (retryCount <= 0 && TextUtils.isEmpty(sdkOaid)) {
            retryCount++;
            return;
        }
        Logger.log("MdidManager", ""+sdkOaid);
        // A valid SDK value is hashed and persisted with its source tag cleared.
        if (isValidId(sdkOaid)) {
            identifierSource = "";
            oaid = UUID.nameUUIDFromBytes(sdkOaid.getBytes()).toString();
            PrefsManager.getStore().putString("", oaid);
            PrefsManager.getStore().putString("dn_other", identifierSource);

        } else {
            // Without a default activity the fallback waits for a forced call from getOaid.
            if( CoreManager.instance().getDefaultActivity()!=null || forceResolve)
                resolveDeviceId();
        }
    }


}
