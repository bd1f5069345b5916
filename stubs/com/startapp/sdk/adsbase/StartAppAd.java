// Stand-in for the StartApp ads SDK, which no package registry here serves. It shows no ad: no splash
// ad and no ad on the back press.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppAd {

    private StartAppAd() {
    }

    public static void disableSplash() {
    }

    public static void onBackPressed(Context context) {
    }
}
