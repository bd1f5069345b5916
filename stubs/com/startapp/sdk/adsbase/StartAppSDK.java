// Stand-in for the StartApp ads SDK, which no package registry here serves. It shows no ad and opens no
// connection: it only keeps the consent it is given in the context's SharedPreferences.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {

    /** SharedPreferences file that holds each consent, by type: "<type>.value" and "<type>.time". */
    private static final String CONSENT_PREFERENCES = "startapp_consent";

    private StartAppSDK() {
    }

    /** The real SDK starts its ad services here; the stand-in has none to start. */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        context.getSharedPreferences(CONSENT_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(consentType + ".value", enabled)
                .putLong(consentType + ".time", timestamp)
                .apply();
    }
}
