/*
 * Reports data about a loaded GDT ad. reportAdData runs on a new thread, checks the switch read by
 * isReportEnabled, then builds a map with the package name and title parsed from the ad's APK info
 * URL and page, plus ad type and slot code. It sends the map as event ad_gdt_data through the
 * registered report service. Parsing is plain substring search, and each parser returns an empty
 * string when its markers are missing.
 */
package com.norneVio.ADAgents;

import android.text.TextUtils;

import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.http.HttpClientManager;
import com.brilavan.core.common.module.ServiceRegistry;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.manager.CoreManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtUtils {

    /**
     * Each reported package name is stored as both key and value; the map is concurrent because
     * reportAdData writes it from worker threads.
     */
    public static Map<String, String> reportedPkgs = new ConcurrentHashMap<String, String>();
    /**
     * 解析页面信息，获取标题
     */
    public static String parseTitle(final String urlStr) {
        // The title is the text between the opening tag of the first list-value div and the next
        // closing div, so <div class="list-value">Foo</div> gives Foo; a missing marker makes
        // substring throw, and the empty title is kept.
        String html = HttpClientManager.getInstance().getString(urlStr).toString();
        String title = "";
        try {
            String titleStr = html.substring(html.indexOf("<div class=\"list-value\">"));
            String titleEnd = titleStr.substring(0, titleStr.indexOf("</div>"));
            title = titleEnd.substring(titleEnd.indexOf(">") + 1);
        } catch (Exception e){
            e.printStackTrace();
        }

        return title;
    }


    /**
     * 上报广告数据
     */
    public static void reportAdData(final AdParam adParam, final String url) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<String, Object> map = new HashMap<>();
                // The switch is checked inside the thread, so each report reads the customer
                // config again.
                if(!isReportEnabled()){
                    return;
                }
                if (!TextUtils.isEmpty(url)) {
                    String pkg = GdtUtils.extractPkgName(url);
                    map.put("pkgName",pkg);
                    map.put("title", parseTitle(url));
                    map.put("adType", adParam.getType());
                    // interactionType is 3 when the ad has an APK URL and 0 when it has none.
                    map.put("interactionType", "3");
                    map.put("posId", adParam.getCode());
                    Logger.d("ad-gdt", "map = " + map);

                    if (!reportedPkgs.containsKey(pkg)) {
                        reportedPkgs.put(pkg, pkg);
                    }
                } else {
                    map.put("pkgName", "");
                    map.put("title", "");
                    map.put("adType", adParam.getType());
                    map.put("interactionType", "0");
                    map.put("posId", adParam.getCode());
                    Logger.d("ad-gdt", "map = " + map);
                }
                // Without a registered report service, the map is built and then dropped.
                if (ServiceRegistry.reportService !=null) {
                    ServiceRegistry.reportService.reportEvent(CoreManager.instance().getApplication(), "ad_gdt_data", map);
                }

            }
        }).start();


    }

    /**
     * 是否开启上报数据
     */
    public static boolean isReportEnabled(){
        // The switch is on only when the customer value is JSON with an integer a_info_flag equal
        // to 1; a missing value, a missing key or bad JSON all give false.
        String appParam = MmChnlManager.getValueForKey("customer");
       if(!TextUtils.isEmpty(appParam)){
           JSONObject object = null;
           try {
               object = new JSONObject(appParam);
               if(object.has("a_info_flag")){
                   int flag = object.getInt("a_info_flag");
                   Logger.i("ad-gdt","x2 上报开关 ："+flag);
                    return flag == 1;
               }
           } catch (JSONException e) {
               e.printStackTrace();
           }
       }else{
           Logger.i("ad-gdt","x2 上报开关没有配置");
       }
        return false;
    }
    /**
     * 解析包名
     */
    public static String extractPkgName(final String urlStr) {

        String pkgName = "";
        if(TextUtils.isEmpty(urlStr)){
            Logger.d("ad-gdt","url为null");
            return pkgName;
        }
        try {
            // For ...&pkgName=com.example.app&channelId=7, the text from pkgName= is cut before
            // &channelId and then after the first =, giving com.example.app; without channelId,
            // everything after pkgName= is kept.
            String pkgNameStr = urlStr.substring(urlStr.indexOf("pkgName="));
            if(pkgNameStr.contains("channelId")) {
                pkgNameStr = pkgNameStr.substring(0, pkgNameStr.indexOf("&channelId"));
            }
            pkgName = pkgNameStr.substring(pkgNameStr.indexOf("=")+1);
        } catch (Exception e){
            e.printStackTrace();
        }

        return pkgName;
    }
}
