/*
 * Holds the privacy and agreement settings (policy and agreement URLs, contact email, agreement
 * flag, age limit and its message, audit value) and opens the related web pages. getAgreement
 * returns the singleton and, once per instance, parses the JSON cached in preferences. request
 * then asks the server for fresh JSON; a non-empty reply is cached, marks the config loaded and is
 * parsed over the current fields. The URL getters prefer a non-empty value from the global ad
 * config over the parsed one, and the show methods append query parameters to those URLs.
 */
package com.brilavan.core.kinetic.privacy;

import android.app.Activity;
import android.text.TextUtils;

import com.brilavan.core.common.base.SingletonBase;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.manager.EventReporter;
import com.brilavan.core.kinetic.web.WebManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementConfig extends SingletonBase {
    private String email = "";
    private String policyUrl = "https://policy-host.example/pro/gamePrivate.html";
    private String agreementUrl = "https://policy-host.example/pro/agreement.html";
    /**
     * -1 means no agreementFlag has been parsed yet; request uses it to decide whether the
     * listener has already been answered.
     */
    private int agreementFlag = -1;
    /**
     * -1 means unset; any parse that reaches the age fields resets it to 0, so the fallback in
     * getAgeLimit only applies before such a parse.
     */
    private int ageLimit = -1;
    private String slMessage = "";
    /**
     * Set only by saveConfig after a non-empty server reply; it stops both the cached read and
     * further network requests.
     */
    private boolean configLoaded = false;
    /**
     * Makes the preferences read happen at most once, even when getAgreement is called many times.
     */
    private boolean configRequested = false;
    private int audit = 1;

    private void loadConfig() {
        if (this.configLoaded) {
            return;
        }
        if (this.configRequested) {
            return;
        }
        this.configRequested = true;
        String config = PrefsManager.getString("dn_agreement", "");
        parseConfig(config);
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * The listener is answered at most once per call. It is answered at once if a flag is already
     * known; otherwise it is answered from the callback, possibly with -1 if the reply was empty
     * or had no agreementFlag.
     */
    public void request(final ResultListener listener) {
        if (this.agreementFlag != -1 && listener != null) {
            listener.onResult(this.agreementFlag);
        }
        if (this.configLoaded) {
            return;
        }
        String mmHostUrl = Utils.getHostUrl("c", "getMmparam/v4?");
        // host part between "c." and the api path
        int start = mmHostUrl.indexOf("c.") + 2;
        int end = mmHostUrl.indexOf("getMmparam/v4?") - 1;
        String domain = mmHostUrl.substring(start, end);
        StringBuilder url = new StringBuilder(mmHostUrl);
        url.append("appid=")
                .append(Utils.get_appid())
                .append("&cha_id=")
                .append(Utils.getChannel())
                .append("&pid=")
                .append(Utils.get_prjid())
                .append("&t=")
                .append(VigameConfig.getInstance().getCompanyIndex())
                .append("&h=")
                .append(domain);

        EventReporter.requestConfig(url.toString(), new EventReporter.ResultCallback() {
            @Override
            public void onResult(String config) {
                // Captured before saveConfig changes the flag, so a listener already answered
                // above is not called a second time.
                boolean isFirstLoad = agreementFlag == -1;
                saveConfig(config);

                if (listener != null && isFirstLoad) {
                    listener.onResult(agreementFlag);
                }
            }
        });
    }

    /**
     * An empty reply is ignored without setting configLoaded, so a later request will try the
     * server again.
     */
    private void saveConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        this.configLoaded = true;
        // The store applies the write at once, so the cache survives a restart.
        PrefsManager.getStore().putString("dn_agreement", config);
        parseConfig(config);
    }

    /**
     * Only keys present in the JSON overwrite fields, except the age limit and its message, which
     * are reset on every parse so a config lacking them clears old values. On a JSON or number
     * error the fields set before the failing key keep their new values.
     */
    private void parseConfig(String config) {
        Logger.d("agreement", " cfg  " + config);
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject content = new JSONObject(config);
            if (content.has("policyUrl")) {
                this.policyUrl = content.getString("policyUrl");
            }
            if (content.has("agreementUrl")) {
                this.agreementUrl = content.getString("agreementUrl");
            }
            if (content.has("agreementFlag")) {
                String str = content.getString("agreementFlag");
                // The flag is read as a string and then parsed, so both a JSON number and a
                // numeric string give the same int.
                this.agreementFlag = Integer.parseInt(str);
            }
            if (content.has("email")) {
                this.email = content.getString("email");
            }
            if (content.has("audit")) {
                this.audit = content.getInt("audit");
            }
            if (content.has("healthFlag")) {
                content.getInt("healthFlag");
            }
            ageLimit = 0;
            this.slMessage = "";
            if (content.has("sl")) {
                ageLimit = content.getInt("sl");
            }
            if (content.has("slMsg")) {
                this.slMessage = content.getString("slMsg");
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly: the load flags make every call after the first skip the preferences
     * read.
     */
    public static AgreementConfig getAgreement() {
        AgreementConfig agreement = getInstance(AgreementConfig.class);
        agreement.loadConfig();
        return agreement;
    }

    public String getPolicyUrl() {
        if (!TextUtils.isEmpty(VigameConfig.getInstance().getPolicyUrl())) {
            return VigameConfig.getInstance().getPolicyUrl();
        } else {
            return policyUrl;
        }
    }

    public int getAudit() {
        return audit;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Unlike the other URLs there is no parsed value here, so the fallback is a fixed address.
     */
    public String getChildrenPolicyUrl() {
        if (!TextUtils.isEmpty(VigameConfig.getInstance().getChildrenUrl())) {
            return VigameConfig.getInstance().getChildrenUrl();
        } else {
            return "https://docs-host.example/pro/ChildrenPrivacyPolicy.html";
        }
    }

    public String getAgreementUrl() {
        if (!TextUtils.isEmpty(VigameConfig.getInstance().getAgreementUrl())) {
            return VigameConfig.getInstance().getAgreementUrl();
        } else {
            return agreementUrl;
        }
    }

    public int getAgreementFlag() {
        return this.agreementFlag;
    }

    public String getSlMessage() {
        return this.slMessage;
    }

    public int getAgeLimit() {
        if (this.ageLimit == -1) {
            // With an empty "AgeLimit" value the result is 2; the computed value is stored, so
            // later calls skip this lookup.
            this.ageLimit = TextUtils.isEmpty(VigameConfig.getInstance().getConfigValue("AgeLimit")) ? 2 : Integer.parseInt(VigameConfig.getInstance().getConfigValue("AgeLimit"));
        }
        return this.ageLimit;
    }

    public static interface ResultListener {
        public void onResult(int flag);
    }

    public void showUserAgreement(Activity activity, int companyIndex) {
        StringBuilder str = new StringBuilder();
        // Parameters are joined with "?" and "&" as they are, so the base URL is expected to carry
        // no query string of its own.
        str.append(getAgreementUrl()).append("?t=").append(companyIndex).append("&appname=").append(Utils.get_appname()).append("&c=").append(Utils.getChannel());
        WebManager.getInstance().openWebPage(activity, str.toString(), "《用户协议》", "");
    }

    public void showChildPrivacy(Activity activity, int companyIndex) {
        StringBuilder str = new StringBuilder();
        // Unlike the user agreement, the privacy pages also pass companyIndex a second time as
        // "name".
        str.append(getChildrenPolicyUrl()).append("?t=").append(companyIndex).append("&appname=").append(Utils.get_appname()).append("&name=").append(companyIndex).append("&c=").append(Utils.getChannel());
        WebManager.getInstance().openWebPage(activity, str.toString(), "《儿童隐私政策》", "");
    }

    public void showPrivacyPolicy(Activity activity, int companyIndex) {
        StringBuilder str = new StringBuilder();
        str.append(getPolicyUrl()).append("?t=").append(companyIndex).append("&appname=").append(Utils.get_appname()).append("&name=").append(companyIndex).append("&c=").append(Utils.getChannel());
        WebManager.getInstance().openWebPage(activity, str.toString(), "《隐私政策》", "");
    }
}
