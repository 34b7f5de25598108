package com.brilavan.track.manager.report;

import com.brilavan.core.common.http.HttpClientManager;
import com.brilavan.core.common.http.HttpResponse;
import com.brilavan.core.common.task.TaskExecutor;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.UrlUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.track.keybehavior.KeyBehaviorController;
import com.brilavan.track.keybehavior.RuleRepository;
import com.brilavan.track.manager.rule.EventRule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the key-behaviour rule config from the server ({enable, active_flag, rules}) and fills
 * RuleRepository. With the rules off, the launch is activated directly, once per install.
 */
public class ReportManager {
    private static ReportManager instance;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void init() {
        // The request runs off the calling thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject value = new JSONObject();
                    value.put("appid", Utils.get_appid());
                    value.put("prjid", Utils.get_prjid());
                    value.put("android_id", Utils.get_androidid());
                    value.put("type", "reyun");
                    // value is the JSON {appid, prjid, android_id, type: "reyun"}, URL-encoded
                    // after "value=".
                    String url = Utils.getHostUrl("c", "/v1/getReyunConfig?value=") + UrlUtils.encode(value.toString());
                    HttpResponse response = HttpClientManager.getInstance().getString(url);
                    Logger.info("track-keybehavior", "rule config code: " + response.getCode() + " ,body: " + response.getBody());
                    // A non-200 answer keeps the rules and flags already held.
                    if (response.getCode() != 200) {
                        return;
                    }
                    JSONObject config = new JSONObject(response.getBody());
                    RuleRepository repository = RuleRepository.getInstance();
                    // A missing active_flag reads as 0.
                    repository.activeFlag = config.optInt("active_flag");
                    // Cleared before the refill: a rule that fails to parse ends the run, leaving
                    // the list part filled and enabled unchanged.
                    repository.rules.clear();
                    JSONArray rules = config.optJSONArray("rules");
                    for (int i = 0; rules != null && i < rules.length(); i++) {
                        repository.rules.add(new EventRule(rules.getJSONObject(i)));
                    }
                    // Set after the rules are in place; only enable 1 turns them on, a missing or
                    // other value turns them off.
                    repository.enabled = config.optInt("enable") == 1;
                    // Direct activation only while has_been_reyun_activated is still false.
                    if (!repository.enabled && !PrefsManager.getBoolean("has_been_reyun_activated", false)) {
                        KeyBehaviorController.getInstance().activate(true, null);
                    }
                } catch (Throwable t) {
                    Logger.error("track-keybehavior", "rule config Throwable: " + t);
                }
            }
        });
    }
}
