/*
 * Turns names into per-character pinyin data for search. Each character is passed to
 * OmsPinyinLoader.getPinyinTokenArray: a non-null array marks it as Hanzi with those readings, and
 * anything else counts as a plain character. The results feed token lists, name fragments and
 * Hanzi runs, and encodingPinyinToT9 maps the letters to keypad digits.
 */
package universal.meeting.contact.utility;

import java.util.ArrayList;

/**
 * Pinyin tokens of names, one per character, and their T9 (phone keypad) digits.
 */
public class PinyinHelper {

    /** Readings of one character of a name: a Hanzi's pinyin, or the character itself. */
    public static class TokensTracer {
        public char c;
        public boolean isHanzi;
        public String[] tokens;
        /** how many of the tokens to combine: both readings for the first two polyphonic Hanzi, else one */
        public int len;
    }

    /** One character of a name at [start, end); token is its lower-case text when it is not a Hanzi. */
    public static class NameFragment {
        public int start;
        public int end;
        public boolean isHanzi;
        public String source;
        public String token;
    }

    /**
     * Indexed by letter minus 'a': 'p' is index 15 and 's' index 18, both in the run of four 7s.
     * Only pqrs and wxyz have four letters each.
     */
    private static final String T9_KEYS = "22233344455566677778889999";

    public static ArrayList<TokensTracer> getHanyuPinyinTokensList(String name) {
        // Null or "" gives null, not an empty list.
        if (name == null || name.length() == 0) {
            return null;
        }
        ArrayList<TokensTracer> list = new ArrayList<TokensTracer>();
        int polyphonic = 0;
        for (int i = 0; i < name.length(); i++) {
            TokensTracer tt = new TokensTracer();
            tt.c = name.charAt(i);
            String[] readings = OmsPinyinLoader.getPinyinTokenArray(tt.c);
            if (readings != null) {
                tt.isHanzi = true;
                tt.tokens = readings;
                tt.len = 1;
                // Only the first two polyphonic Hanzi of a name get len 2; later ones get len 1
                // even when they have more readings.
                if (readings.length > 1 && polyphonic < 2) {
                    polyphonic++;
                    tt.len = 2;
                }
            } else {
                // Non-Hanzi characters keep their case here, unlike in generateNameTokens, which
                // lowers it.
                tt.tokens = new String[] { String.valueOf(tt.c) };
                tt.len = 1;
            }
            list.add(tt);
        }
        return list;
    }

    /** Letters to their keypad digits (abc 2 ... wxyz 9), digits kept, anything else dropped. */
    public static String encodingPinyinToT9(String pinyin) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; pinyin != null && i < pinyin.length(); i++) {
            char c = Character.toLowerCase(pinyin.charAt(i));
            // "Li3" gives "543" and "zhang" gives "94264"; spaces and punctuation are dropped.
            if (c >= 'a' && c <= 'z') {
                sb.append(T9_KEYS.charAt(c - 'a'));
            } else if (isValidNumber(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static ArrayList<NameFragment> generateNameTokens(String text) {
        ArrayList<NameFragment> list = new ArrayList<NameFragment>();
        for (int i = 0; text != null && i < text.length(); i++) {
            NameFragment f = new NameFragment();
            f.start = i;
            f.end = i + 1;
            f.source = text.substring(i, i + 1);
            f.isHanzi = OmsPinyinLoader.getPinyinTokenArray(text.charAt(i)) != null;
            if (!f.isHanzi) {
                f.token = f.source.toLowerCase();
            }
            list.add(f);
        }
        return list;
    }

    /** The readings of a Hanzi fragment, only the first unless multi; null when it has none. */
    public static String[] getHanyuPinyinTokens(NameFragment fragment, boolean multi) {
        // fragment.source must be non-empty; only its first character is looked up.
        String[] readings = OmsPinyinLoader.getPinyinTokenArray(fragment.source.charAt(0));
        if (readings == null || multi) {
            return readings;
        }
        return new String[] { readings[0] };
    }

    /** Splits a name into runs of Hanzi and runs of other characters. */
    public static ArrayList<String> segmentNameStringByHanzi(String name) {
        ArrayList<String> segments = new ArrayList<String>();
        int start = 0;
        for (int i = 1; name != null && i <= name.length(); i++) {
            // i == length is tested first, so charAt(i) is never called past the end. A cut is
            // made wherever Hanzi-ness changes, so two letters followed by two Hanzi give those
            // two runs. Null or "" gives an empty list.
            if (i == name.length() || (OmsPinyinLoader.getPinyinTokenArray(name.charAt(i)) != null)
                    != (OmsPinyinLoader.getPinyinTokenArray(name.charAt(i - 1)) != null)) {
                segments.add(name.substring(start, i));
                start = i;
            }
        }
        return segments;
    }

    public static boolean isValidNumber(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isPlus(char c) {
        return c == '+';
    }
}
