/*
 * Classifies the device's primary language as Chinese (1), English (2) or Russian (3), falling
 * back to English. It also hands the raw language code to LanguageSwitcher as a side effect. From
 * API 24 the first entry of the default LocaleList is used.
 */
package com.galbemex.client.Location;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import yx.com.common.utils.LanguageSwitcher;

public class InternationalizationUtils{
    public static final int ISCH = 1;
    public static final int ISEN = 2;
    public static final int ISRU = 3;
    public static int getLocalLanguager() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale= LocaleList.getDefault().get(0);
        }else {
            locale= Locale.getDefault();
        }
        String language = locale.getLanguage();
        LanguageSwitcher.setCurLanguage(language);

        if(language.contains("zh")) {
            return ISCH;
        } else if(language.contains("en")) {
            return ISEN;
        } else if(language.contains("ru")) {
            return ISRU;
        } else {
            return ISEN;
        }
}}
