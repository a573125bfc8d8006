/*
 * A lazily created singleton around pinyin4j, whose output format is fixed once in the
 * constructor. getToken asks pinyin4j for every reading of a character and keeps at most two
 * distinct ones in a Token.
 */
package universal.meeting.contact.utility;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

/**
 * Readings of one Hanzi, taken from the pinyin data of pinyin4j: lower case, without tones, ü as v.
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    private HanziToPinyin() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * target holds the first two different readings, the second "" when there is one. A character
     * without a reading gives a token that is not Hanzi.
     */
    public Token getToken(char c) {
        Token token = new Token();
        String[] all = null;
        try {
            // pinyin4j returns null for a character it does not know; a format exception is caught
            // and treated the same way.
            all = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
        } catch (Exception e) {
            all = null;
        }
        ArrayList<String> readings = new ArrayList<String>();
        for (int i = 0; all != null && i < all.length && readings.size() < 2; i++) {
            // Without tones, readings that differ only in tone collapse into one string: "hao3"
            // and "hao4" both become "hao". Duplicates and empty strings are therefore skipped.
            if (all[i].length() > 0 && !readings.contains(all[i])) {
                readings.add(all[i]);
            }
        }
        if (readings.size() > 0) {
            token.mHanzi = true;
            token.target = new String[] { readings.get(0), readings.size() > 1 ? readings.get(1) : "" };
        }
        return token;
    }

    public static class Token {
        /**
         * target stays null for a non-Hanzi token.
         */
        public String[] target;
        /**
         * Package-private; only getToken sets it.
         */
        boolean mHanzi;

        public boolean isHanzi() {
            return mHanzi;
        }
    }
}
