package com.cn.obbevel.city;

import android.icu.text.Transliterator;

/**
 * Turns Chinese text into its pinyin, e.g. 北京 into "beijing".
 */
public class CharacterParser {
    private static CharacterParser sInstance;
    private Transliterator mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    /**
     * Lower-case letters only: no tones, spaces or apostrophes.
     */
    public String getSelling(String text) {
        return mTransliterator.transliterate(text).toLowerCase().replaceAll("[^a-z0-9]", "");
    }
}
