/*
 * Reports whether a connected network exists and asks the user for ad consent. isOnline returns
 * true only when there is an active network and it is connected. DoConsentProcess shows a dialog
 * that must be answered, and both answers go through saveConsent, which writes two flags to
 * FastSave. Nothing is returned; later ad code reads the saved flags. FastSave must already be
 * initialised when a button is tapped.
 */
package com.valdazo.hearingcontrol.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Network check and the EU consent question that the ad screens use.
 */
public class eu_consent_Class {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, for example in airplane mode, gives false, and so does one that
        // exists but is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks for personalized or non-personalized ads. The answer is saved as ADS_CONSENT_SET and
     * SHOW_NON_PERSONALIZE_ADS, which the next ad load reads.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        // Not cancelable, so back or an outside tap cannot close it unanswered and leave
        // ADS_CONSENT_SET unwritten.
        new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.consent_title))
                .setMessage(context.getString(R.string.consent_message))
                .setCancelable(false)
                .setPositiveButton(R.string.consent_personalized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Personalized means the non-personalized flag is false.
                        saveConsent(false);
                    }
                })
                .setNegativeButton(R.string.consent_non_personalized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Non-personalized stores true.
                        saveConsent(true);
                    }
                })
                .show();
    }

    /**
     * Writes both keys on every answer; ADS_CONSENT_SET is true whichever button was chosen,
     * marking the question as answered.
     */
    private static void saveConsent(boolean nonPersonalized) {
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", nonPersonalized);
    }
}
