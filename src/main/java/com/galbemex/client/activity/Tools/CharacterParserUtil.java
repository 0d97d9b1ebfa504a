/* Written for this build (no such class in the first commit): the Latin spelling of a name for
 * sorting. Chinese characters by their pinyin, accents stripped, other letters as they are.
 */
package com.galbemex.client.activity.Tools;

import android.icu.text.Transliterator;

public class CharacterParserUtil {
    private static CharacterParserUtil sInstance;
    private Transliterator mTransliterator;

    public static synchronized CharacterParserUtil getInstance() {
        if (sInstance == null) sInstance = new CharacterParserUtil();
        return sInstance;
    }

    public String getSelling(String chs) {
        if (mTransliterator == null) mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        return mTransliterator.transliterate(chs);
    }
}
