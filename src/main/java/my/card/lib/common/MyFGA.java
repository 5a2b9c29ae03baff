package my.card.lib.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import my.card.lib.app.GlobalVariable;

/**
 * Sends the app's events to Firebase Analytics while the config's fga_enabled is not N.
 */
public class MyFGA {
    GlobalVariable gv;
    FirebaseAnalytics mFirebaseAnalytics;

    public MyFGA(Context c) {
        gv = (GlobalVariable) c.getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
    }

    public boolean logEvent_CUSTOM(String name, Bundle params) {
        if (!gv.mConfigManager.get(ConfigManager.ConfigKey.fga_enabled, true))
            return false;
        mFirebaseAnalytics.logEvent(name, params);
        return true;
    }
}
