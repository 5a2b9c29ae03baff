/*
 * Reads, stores and applies the app's language choice. The chosen code is kept under AppLangCode
 * in SharedPreferences named by gv.CateID. LanguageInit maps that code to a Locale and updates the
 * resources. The other methods match the current locale string, such as "zh_TW", by prefix against
 * the LanguageCodes array or a fixed list.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class LangLib {
    public static final String PREF_LANGUAGE = "AppLangCode";

    /**
     * Locale.toString joins language and country with '_', e.g. "zh_TW", or gives just "en".
     */
    public static String GetResLangCode(Context c) {
        return c.getResources().getConfiguration().locale.toString();
    }

    /**
     * Returns the saved code. With none saved, it returns the full locale string when that matches
     * a LanguageCodes entry, else "en".
     */
    public static String GetLanguageId(Context c) {
        GlobalVariable gv = (GlobalVariable) c.getApplicationContext();
        SharedPreferences pref = c.getSharedPreferences(gv.CateID,
                Context.MODE_PRIVATE);
        Resources res = c.getResources();
        Configuration config = res.getConfiguration();
        String lang = pref.getString(PREF_LANGUAGE, "");
        if (lang.isEmpty()) {
            lang = LangLib.GetLangIdx(c) == -1 ? "en" : config.locale.toString();
        }
        return lang;
    }

    // Applies the saved language code to the resources' locale when it differs from the current one.
    public static void LanguageInit(Context c) {
        String lang = getLangCode(c);
        Resources res = c.getResources();
        Configuration config = res.getConfiguration();
        int chkcnt = 0;
        // Runs only when a code is saved and the locale string does not already start with it;
        // saved "ja" with locale "ja_JP" changes nothing.
        if (lang != "" && !config.locale.toString().startsWith(lang)) {
            // Codes are matched by prefix; any code outside these six, such as "fr", falls back to
            // English.
            if (lang.startsWith("zh_TW"))
                config.locale = Locale.TRADITIONAL_CHINESE;
            else if (lang.startsWith("zh_CN"))
                config.locale = Locale.SIMPLIFIED_CHINESE;
            else if (lang.startsWith("ja"))
                config.locale = Locale.JAPANESE;
            else if (lang.startsWith("ko"))
                config.locale = Locale.KOREAN;
            else if (lang.startsWith("es"))
                config.locale = new Locale("es", "ES");
            else if (lang.startsWith("de"))
                config.locale = Locale.GERMAN;
            else
                config.locale = Locale.ENGLISH;
            chkcnt++;
        }
        // chkcnt is 1 only when a new locale was set, so the resources are updated only on a
        // change.
        if (chkcnt == 1)
            res.updateConfiguration(config, null);
    }

    /**
     * Returns the first entry that prefixes the locale string, so entry order matters when one
     * code prefixes another; returns -1 when none matches.
     */
    public static int GetLangIdx(Context c) {
        Resources res = c.getResources();
        Configuration config = res.getConfiguration();
        String[] ar = res.getStringArray(R.array.LanguageCodes);
        for (int i = 0; i < ar.length; i++)
            if (config.locale.toString().startsWith(ar[i]))
                return i;
        return -1;
    }

    /**
     * Same prefix match as GetLangIdx, against the caller's array.
     */
    public static int GetLangIdx2(Context c, String[] prefix) {
        Configuration config = c.getResources().getConfiguration();
        for (int i = 0; i < prefix.length; i++)
            if (config.locale.toString().startsWith(prefix[i]))
                return i;
        return -1;
    }

    /**
     * The input is lowercased first, so "zh_TW" becomes "zh_tw" and gives 2, and "de_DE" gives 7.
     * Anything unmatched gives 0, the same position as English.
     */
    public static int GetLangPos(String lang) {
        String[] ar = "en;empty;zh_tw;zh_cn;ja;es;ko;de".split("\\;");
        for (int i = 0; i < ar.length; i++)
            if (lang.toLowerCase().startsWith(ar[i]))
                return i;
        return 0;
    }

    public static String GetLangName(Context c) {
        Resources res = c.getResources();
        String[] langs = res.getStringArray(R.array.LanguageNames);
        // An unmatched locale is English, the first entry, as in GetLanguageId.
        int idx = GetLangIdx(c);
        return langs[(idx >= 0) ? idx : 0];
    }

    public static String getLangCode(Context c) {
        GlobalVariable gv = (GlobalVariable) c.getApplicationContext();
        SharedPreferences pref = c.getSharedPreferences(gv.CateID,
                Context.MODE_PRIVATE);
        return pref.getString(PREF_LANGUAGE, "");
    }

    /**
     * commit writes synchronously, so getLangCode sees the new code at once and LanguageInit
     * applies it on the next activity onCreate.
     */
    public static void setLangCode(Context c, String langcode) {
        GlobalVariable gv = (GlobalVariable) c.getApplicationContext();
        c.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).edit()
                .putString(PREF_LANGUAGE, langcode).commit();
    }
    /**
     * Like GetLanguageId, but a matched locale yields the LanguageCodes entry itself rather than
     * the full locale string.
     */
    public static String getLangCode2(Context c) {
        String langcode = getLangCode(c);
        if(langcode.isEmpty()){
            int idx = GetLangIdx(c);
            return (idx >= 0)? c.getResources().getStringArray(R.array.LanguageCodes)[idx] : "en";
        }
        return langcode;
    }
}
