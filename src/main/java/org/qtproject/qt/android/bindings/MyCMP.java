package org.qtproject.qt.android.bindings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.hangman.R;

/**
 * Consent for personalised ads. The player's answer is kept in SharedPreferences and handed to
 * the ad SDK, and doInitAds_ConsentGiven lets MyFyber.initAds start the ads.
 */
public class MyCMP
{
    public static boolean doInitAds_ConsentGiven = false;
    private static final String CONSENT_KEY = "adsConsentGiven";

    private static SharedPreferences preferences() {
        return MyQtActivity.m_instance.getSharedPreferences("MyCMP", Context.MODE_PRIVATE);
    }

    /**
     * An answer kept from before applies at once. Otherwise the player is asked on the UI thread,
     * and the answer is kept.
     */
    public static void getConsent() {
        if (preferences().contains(CONSENT_KEY)) {
            doInitAds_ConsentGiven = preferences().getBoolean(CONSENT_KEY, false);
            MyFyber.setConsent(doInitAds_ConsentGiven);
            return;
        }
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MyQtActivity.m_instance)
                        .setTitle(R.string.consent_title)
                        .setMessage(R.string.consent_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.consent_yes, (dialog, which) -> keepAnswer(true))
                        .setNegativeButton(R.string.consent_no, (dialog, which) -> keepAnswer(false))
                        .show();
            }
        });
    }

    private static void keepAnswer(boolean consentGiven) {
        preferences().edit().putBoolean(CONSENT_KEY, consentGiven).apply();
        doInitAds_ConsentGiven = consentGiven;
        MyFyber.setConsent(consentGiven);
    }

    /**
     * Forgets the kept answer, so the next getConsent asks again.
     */
    public static void revokeConsent() {
        preferences().edit().remove(CONSENT_KEY).apply();
    }
}
