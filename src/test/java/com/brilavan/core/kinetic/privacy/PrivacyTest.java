package com.brilavan.core.kinetic.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.adconfig.VigameConfig;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.web.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import sdk.TestSdk;

/**
 * Privacy: the agreement config from the agreement server stand-in and its cache, first-launch
 * consent, the agreement pages, and the two-step logout from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    /** The url of the web page shown last, which is then closed. */
    private static String pageUrl() {
        // Follows the last child of each group down from the content view until it reaches a
        // WebView. A page without one fails with a cast error.
        WebDialog page = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        View view = page.findViewById(android.R.id.content);
        while (!(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            view = group.getChildAt(group.getChildCount() - 1);
        }
        // Dismissed before returning, so the page does not stay on top for later dialog checks.
        page.dismiss();
        return shadowOf((WebView) view).getLastLoadedUrl();
    }

    private static void click(AlertDialog dialog, int which) {
        // Idling runs the work the click posts, such as showing the next dialog, before the caller
        // checks.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void agreementConfigConsentPagesAndLogout() throws Exception {
        // a channel whose name holds "google" is not agreed at init, so the consent is asked
        VigameConfig.getInstance().getConfigValues().put("Channel", "google_play");
        Activity activity = TestSdk.start();
        AgreementConfig agreement = AgreementConfig.getAgreement();
        List<Integer> flags = new ArrayList<>();

        // no answer from the server: no flag, nothing cached, the next request asks again
        agreement.request(flags::add);
        assertTrue(TestSdk.await(() -> flags.size() == 1, 5000));
        assertEquals(-1, (int) flags.get(0));
        assertFalse(agreement.isConfigLoaded());

        String host = Utils.getHostUrl("p", "");
        String config = "{\"policyUrl\":\"" + host + "policy.html\",\"agreementUrl\":\"" + host + "agreement.html\","
                + "\"agreementFlag\":\"1\",\"email\":\"support@example.com\",\"audit\":1,\"sl\":2,\"slMsg\":\"12+\"}";
        TestSdk.server().serve("getMmparam/v4", config.getBytes("UTF-8"));
        agreement.request(flags::add);
        assertTrue(TestSdk.await(() -> flags.size() == 2, 5000));
        assertEquals(1, (int) flags.get(1));
        // The served JSON is cached unchanged as the dn_agreement string.
        assertEquals(config, PrefsManager.getString("dn_agreement", ""));
        // Index 1 is the second request. Its query carries the app id, the channel name and the
        // project id.
        assertEquals("appid=" + Utils.get_appid() + "&cha_id=google_play&pid=" + Utils.get_prjid() + "&t=0&h=sdk",
                TestSdk.server().receivedAt("getMmparam/v4").get(1).query);
        // once loaded, a request is answered from memory at once
        agreement.request(flags::add);
        // Answered right away: no wait is needed, and the server still has seen only two requests.
        assertEquals(1, (int) flags.get(2));
        assertEquals(2, TestSdk.server().receivedAt("getMmparam/v4").size());

        CoreManager.instance().showSplash();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.agreement_title), shadowOf(consent).getTitle().toString());
        Spanned message = (Spanned) ((TextView) consent.findViewById(android.R.id.message)).getText();
        ClickableSpan[] links = message.getSpans(0, message.length(), ClickableSpan.class);
        // The second link in the consent text opens the policy page.
        links[1].onClick(null);
        assertEquals(host + "policy.html?t=0&appname=" + Utils.get_appname() + "&name=0&c=google_play", pageUrl());
        // Agreeing sets both the in-memory state and the stored sdk_user_agreed flag.
        click(consent, DialogInterface.BUTTON_POSITIVE);
        assertTrue(CoreManager.instance().isUserAgreed());
        assertTrue(PrefsManager.getBoolean("sdk_user_agreed", false));

        CoreManager.instance().openUserAgreement();
        assertEquals(host + "agreement.html?t=0&appname=" + Utils.get_appname() + "&c=google_play", pageUrl());

        CoreManager.instance().openSettings();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.txt_logout_title1), shadowOf(confirm).getTitle().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.txt_logout_title2), shadowOf(last).getTitle().toString());
        assertTrue(shadowOf(last).getMessage().toString().endsWith("support@example.com"));
        // the final confirmation logs out and ends the process: the exit is stopped here
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(last, DialogInterface.BUTTON_POSITIVE);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Cleared in finally, so code run after this test is not affected by it.
            System.setSecurityManager(null);
        }
        // Logging out clears the agreed flag and the cached agreement config, and it finishes the
        // activity.
        assertFalse(PrefsManager.getBoolean("sdk_user_agreed", false));
        assertEquals("", PrefsManager.getString("dn_agreement", ""));
        assertTrue(activity.isFinishing());
    }
}
