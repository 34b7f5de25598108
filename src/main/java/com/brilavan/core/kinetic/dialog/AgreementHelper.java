package com.brilavan.core.kinetic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.privacy.AgreementConfig;

/**
 * First-launch privacy consent: until the user has agreed, showSplash asks for consent with links
 * to the user agreement and the privacy policy. Agreeing is recorded through
 * CoreManager.setUserAgreed; declining closes the activity.
 */
public class AgreementHelper {
    /**
     * Created lazily without synchronization, so it should only be fetched from the main thread,
     * like the dialog it shows.
     */
    private static AgreementHelper instance;

    public static AgreementHelper getInstance() {
        if (instance == null) {
            instance = new AgreementHelper();
        }
        return instance;
    }

    public void showSplash(final Activity activity, final int companyIndex) {
        // Returns at once when consent is recorded, so calling this on every launch shows the
        // dialog only until the user agrees.
        if (activity == null || CoreManager.instance().isUserAgreed()) {
            return;
        }
        String text = activity.getString(R.string.agreement_content);
        SpannableString content = new SpannableString(text);
        link(content, text, activity.getString(R.string.agreement_user), new Runnable() {
            @Override
            public void run() {
                AgreementConfig.getAgreement().showUserAgreement(activity, companyIndex);
            }
        });
        link(content, text, activity.getString(R.string.agreement_privacy), new Runnable() {
            @Override
            public void run() {
                AgreementConfig.getAgreement().showPrivacyPolicy(activity, companyIndex);
            }
        });
        // Not cancelable: back presses and outside taps cannot dismiss the dialog without a
        // choice.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.agreement_title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.agreement_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int i) {
                        CoreManager.instance().setUserAgreed();
                    }
                })
                .setNegativeButton(R.string.agreement_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int i) {
                        activity.finish();
                    }
                })
                .create();
        // The message TextView exists only after show(). Without LinkMovementMethod the spans
        // would not react to taps.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void link(SpannableString content, String text, String name, final Runnable action) {
        // name must occur in text. Otherwise indexOf gives -1 and setSpan throws. Only the first
        // occurrence becomes a link.
        int start = text.indexOf(name);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }
        }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
