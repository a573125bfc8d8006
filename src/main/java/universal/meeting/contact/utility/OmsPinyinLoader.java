/*
 * Looks up the pinyin readings of one Chinese character through the HanziToPinyin singleton and
 * returns them as a one- or two-element string array, or null.
 */
package universal.meeting.contact.utility;

import android.text.TextUtils;

import java.lang.ref.WeakReference;

public final class OmsPinyinLoader {

    /**
     * @desp 获取汉字的拼音，最多两种；不是汉字时返回null。具体请看{@see HanziToPinyin}
     */
    static String[] getPinyinTokenArray(final char chinese) {
        WeakReference<HanziToPinyin.Token> pinyin_toks = getPinyinRawDataFromChar(chinese);
        String[] mus = null;
        if (pinyin_toks != null) {

            HanziToPinyin.Token pinyinlist = pinyin_toks.get();
            // Readings are taken only from a target array of exactly two entries; the second is
            // kept only when non-empty, and every other case returns null.
            if (pinyinlist != null && pinyinlist.target != null && pinyinlist.target.length == 2) {
                if (!TextUtils.isEmpty(pinyinlist.target[1]))
                    mus = new String[]{new String(pinyinlist.target[0]), new String(pinyinlist.target[1])};
                else
                    mus = new String[]{new String(pinyinlist.target[0])};
            }
        }
        return mus;
    }

    /**
     * 获取原始词库
     */
    private static WeakReference<HanziToPinyin.Token> getPinyinRawDataFromChar(char char_source) {
        WeakReference<HanziToPinyin.Token> ref = null;
        HanziToPinyin.Token token = HanziToPinyin.getInstance().getToken(char_source);
        // Null tokens and non-Chinese characters yield a null reference, which getPinyinTokenArray
        // turns into a null result.
        if (isValidToken(token)) {
            ref = new WeakReference<>(token);
        }
        return ref;
    }

    /**
     * 是否是有效的Token
     */
    private static boolean isValidToken(HanziToPinyin.Token token) {
        if (token == null)
            return false;
        else
            return token.isHanzi();
    }
}
