/*
 * Applies a language code to the app's Resources configuration and saves it under "cur_language"
 * through PreferenceUtil, with "en" as the default read-back. The one-argument switchLanguage
 * re-applies the saved code; setCurLanguage only saves a code and does not change the resources.
 */
package yx.com.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageSwitcher {

    // 切换语言
    public static void switchLanguage(Context context, String language) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Matching ignores case, but the code is saved exactly as given, so "EN" switches to
        // English yet gets "￥" from FormatUtils.getMoneySymbol. An unknown code leaves conf.locale
        // unchanged but is still saved.
        if (language.compareToIgnoreCase("en") == 0) {
            conf.locale = Locale.ENGLISH;
        }
        else if (language.compareToIgnoreCase("zh") == 0) {
            conf.locale = Locale.CHINA;
        }
        else if (language.compareToIgnoreCase("my") == 0) {
            conf.locale = new Locale("my");
        }
        res.updateConfiguration(conf, dm);
        PreferenceUtil.putString("cur_language", language);
    }
    public static void switchLanguage(Context context) {
        switchLanguage(context, getCurLanguage());
    }

    public static String getCurLanguage() {
        return PreferenceUtil.getString("cur_language", "en");
    }
    public static void setCurLanguage(String language) {
        PreferenceUtil.putString("cur_language", language);
    }
}
