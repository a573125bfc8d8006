/*
 * Turns contact names into pinyin-based strings for sorting, display, T9 digit matching and
 * search. Most public methods ask PinyinHelper for a per-character token list, then use the first
 * reading of each Hanzi character and the raw character for anything else. getSearchKey goes
 * further. processTokensList folds processTokenSet over the list to build every combination of
 * readings, and collateTokenList turns each combination into initials keys and full pinyin keys,
 * each mapped to a TypeToken record. initHanziCompareRules loads a static rules string from an app
 * asset.
 */
package universal.meeting.contact.utility;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import universal.meeting.contact.utility.PinyinHelper.TokensTracer;

public class PinyinUtils {

    private static final String TAG = "T9Provider[T9]";

    private static final boolean DEBUG = false;

    private static void log(String msg) {
    }

    /**
     * Marks a token with no usable initial; collateTokenList leaves such tokens out of short keys.
     */
    private static final char INVALID_CAPITAL = (char) 0;

    /**
     * Type codes stored in TypeToken.type; collateTokenList assigns SHORT_PINYIN and FULL_PINYIN.
     */
    private static final int SHORT_PINYIN = 1;
    private static final int FULL_PINYIN = 2;
    private static final int SEGMENTED_NAME = 3;
    private static final int NUMBER = 4;

    /**
     * Stays empty until initHanziCompareRules runs, and becomes null if reading the asset throws.
     */
    public static String HANZI_COMPARE_RULES_STRING = "";

    public static void initialize() {
    }


    /**
     * Returns the pinyin sort key of the given name.
     *
     * @param name
     * @return
     */

    public static String getPinyinSortKey(String name) {

        ArrayList<TokensTracer> tokens_list = PinyinHelper.getHanyuPinyinTokensList(name);
        // A null or empty token list returns the name unchanged.
        if (tokens_list == null || tokens_list.size() <= 0) {
            return name;
        } else {
            StringBuffer strbuf = new StringBuffer();
            for (int k = 0; k < tokens_list.size(); k++) {
                TokensTracer tt = tokens_list.get(k);
                // A Hanzi whose first reading is "zhang" adds "ZHANG " and then the character
                // itself, so names sort by uppercased pinyin and then by character. Other
                // characters are copied with no separator.
                if (tt.isHanzi) {
                    if (tt.tokens != null && tt.tokens.length > 0)
                        strbuf.append(tt.tokens[0].toUpperCase());
                    strbuf.append(" ").append(tt.c);
                } else {
                    strbuf.append(tt.c);
                }
            }
            return strbuf.toString();
        }
    }

    public static String getPinyinT9Key(String name) {

        ArrayList<TokensTracer> tokens_list = PinyinHelper.getHanyuPinyinTokensList(name);
        // With no token list, the whole name is T9-encoded in one piece.
        if (tokens_list == null || tokens_list.size() <= 0) {
            return PinyinHelper.encodingPinyinToT9(name);
        } else {
            StringBuffer strbuf = new StringBuffer();
            for (int k = 0; k < tokens_list.size(); k++) {
                TokensTracer tt = tokens_list.get(k);
                // Every token after the first is preceded by a space, even a Hanzi that has no
                // reading to append.
                if (strbuf.length() > 0) {
                    strbuf.append(" ");
                }

                if (tt.isHanzi) {
                    if (tt.tokens != null && tt.tokens.length > 0)
                        strbuf.append(PinyinHelper.encodingPinyinToT9(tt.tokens[0]));
                } else {
                    strbuf.append(PinyinHelper.encodingPinyinToT9(String.valueOf(tt.c)));
                }
            }
            return strbuf.toString();
        }
    }

    /**
     * Builds a display key such as "Li Ming" from two Hanzi read "li" and "ming". Non-Hanzi
     * characters are appended raw, each separated by a space.
     */
    public static String getPinyinNameKey(String name) {

        ArrayList<TokensTracer> tokens_list = PinyinHelper.getHanyuPinyinTokensList(name);
        if (tokens_list == null || tokens_list.size() <= 0) {
            return getFirstUpperString(name);
        } else {
            StringBuffer strbuf = new StringBuffer();
            for (int k = 0; k < tokens_list.size(); k++) {
                TokensTracer tt = tokens_list.get(k);
                if (strbuf.length() > 0) {
                    strbuf.append(" ");
                }

                if (tt.isHanzi) {
                    if (tt.tokens != null && tt.tokens.length > 0) {
                        strbuf.append(getFirstUpperString(tt.tokens[0]));
                    }
                } else {
                    strbuf.append(tt.c);
                }
            }
            return strbuf.toString();
        }
    }

    /**
     * Capitalizes the first letter of the given string.
     */
    public static String getFirstUpperString(String name) {
        // Null gives null and "" gives "" because the loop never runs. "ab" gives "Ab", with the
        // first character uppercased in the default locale.
        if (name != null) {
            StringBuffer strbuffer = new StringBuffer();
            for (int k = 0; k < name.length(); k++) {

                if (k == 0) {
                    String UpperString = String.valueOf(name.charAt(k)).toUpperCase();
                    strbuffer.append(UpperString);
                } else {
                    strbuffer.append(name.charAt(k));
                }
            }
            return strbuffer.toString();
        }
        return null;
    }


    // Combines every token sequence collected so far with each reading of the next character.
    private static HashSet<ArrayList<TokenTracer>> processTokenSet(
        HashSet<ArrayList<TokenTracer>> mActSet, TokensTracer item) {
        HashSet<ArrayList<TokenTracer>> mSet;
        // The first call, with a null set, seeds one single-element list per reading of the first
        // character.
        if (mActSet == null) {
            // If the first item yields no readings, the set is empty and every later product stays
            // empty.
            ArrayList<TokenTracer> temp_list = generateTokenFromTokens(item);
            mSet = new HashSet<ArrayList<TokenTracer>>();

            for (TokenTracer item_temp : temp_list) {
                ArrayList<TokenTracer> item_list = new ArrayList<TokenTracer>();
                item_list.add(item_temp);
                mSet.add(item_list);
            }
            return mSet;
        } else {
            ArrayList<TokenTracer> target_list = generateTokenFromTokens(item);

            // generateTokenFromTokens returns null only for a null item; in that case the set
            // passes through unchanged.
            if (target_list == null) {
                return mActSet;
            } else {
                mSet = new HashSet<ArrayList<TokenTracer>>();
                // Cartesian product of readings: 2 existing sequences and 3 readings give 6 lists.
                // Cloning keeps each earlier sequence intact for its other extensions.
                for (ArrayList<TokenTracer> source_list : mActSet) {
                    for (TokenTracer source_tokens : target_list) {
                        ArrayList<TokenTracer> tracer_list = (ArrayList<TokenTracer>) source_list
                            .clone();
                        tracer_list.add(source_tokens);
                        mSet.add(tracer_list);
                    }
                }
                return mSet;

            }

        }
    }

    private static HashSet<ArrayList<TokenTracer>> processTokensList(
        ArrayList<TokensTracer> tokenslist) {
        // Stays null when the token list is empty, which getSearchKey checks before iterating.
        HashSet<ArrayList<TokenTracer>> mActSet = null;
        for (TokensTracer item : tokenslist) {
            mActSet = processTokenSet(mActSet, item);
        }
        return mActSet;
    }

    /**
     * Returns null for null or empty input; otherwise returns a map that may be empty.
     */
    public static HashMap<String, TypeToken> getSearchKey(String name) {
        if (name != null && name.length() != 0) {
            HashMap<String, TypeToken> stringMap = null;
            // Caps input at 32 characters. The number of combinations multiplies by each
            // character's reading count, so 3 characters with 2 readings each already give 8
            // lists.
            String tmpstring = (name.length() > 32 ? name.substring(0, 32) : name);

            stringMap = new HashMap<String, TypeToken>();

            ArrayList<TokensTracer> tokenslist = PinyinHelper.getHanyuPinyinTokensList(tmpstring);

            HashSet<ArrayList<TokenTracer>> mGroup = processTokensList(tokenslist);

            if (mGroup != null) {
                for (ArrayList<TokenTracer> item : mGroup) {

                    // All combinations write into one map, and a key already present is not
                    // replaced. Which combination wins a shared key depends on HashSet iteration
                    // order.
                    collateTokenList(stringMap, item);
                }
            }

            return stringMap;
        } else {
            return null;
        }
    }

    // Adds short and full pinyin keys for every suffix of the token list.
    private static void collateTokenList(HashMap<String, TypeToken> stringMap,
                                         ArrayList<TokenTracer> item) {
        // Works on a copy because the loop below strips elements from the front. Changing the list
        // held in the set would alter its hash while it is stored.
        ArrayList<TokenTracer> tokenlist = (ArrayList<TokenTracer>) item.clone();

        StringBuilder pinyinString = new StringBuilder();
        StringBuilder shortPinyinString = new StringBuilder();
        StringBuilder pinyinkeyString = new StringBuilder();

        int i = 0;
        int j = 0;

        boolean hasGotShortPinyinTotalLength = false;
        int ShortPinyinTotalLength = 0;

        // This space-separated capitalized key, e.g. "Zhang San", is built once from the whole
        // list. Every entry this call adds shares it.
        for (TokenTracer tt : tokenlist) {
            if (pinyinkeyString.length() > 0) {
                pinyinkeyString.append(" ");
            }
            pinyinkeyString.append(getFirstUpperString(tt.token));
        }

        // Each pass handles the suffix starting at the current front. Readings zhang, san, feng
        // give full keys "zhangsanfeng", "sanfeng", "feng" and short keys "zsf", "sf", "f".
        while (tokenlist.size() > 0) {

            for (TokenTracer tt : tokenlist) {
                // Spaces, punctuation and other non-ASCII, non-Hanzi characters add nothing to
                // either key.
                if (isIgnorLetter(tt))
                    continue;
                pinyinString.append(tt.token);

                if (tt.capital != INVALID_CAPITAL) {
                    shortPinyinString.append(tt.capital);
                }
            }

            // Records the length of the first non-empty short key, which normally covers the whole
            // list. Later short keys reuse it as their size, while full keys store the remaining
            // suffix length.
            if (!hasGotShortPinyinTotalLength
                && !TextUtils.isEmpty(shortPinyinString.toString())) {
                ShortPinyinTotalLength = shortPinyinString.toString().length();
                hasGotShortPinyinTotalLength = true;
            }

            // j and i count only the keys this call actually inserts, so they give each key's
            // order within its type.
            if (!stringMap.containsKey(shortPinyinString.toString())
                && !TextUtils.isEmpty(shortPinyinString.toString())) {
                TypeToken shorttoken = new TypeToken(SHORT_PINYIN, j,
                    ShortPinyinTotalLength, pinyinkeyString.toString());

                stringMap.put(shortPinyinString.toString(), shorttoken);
                j++;
            }
            if (!stringMap.containsKey(pinyinString.toString())
                && !TextUtils.isEmpty(pinyinString.toString())) {
                TypeToken pinyintoken = new TypeToken(FULL_PINYIN, i,
                    tokenlist.size(), pinyinkeyString.toString());
                stringMap.put(pinyinString.toString(), pinyintoken);
                i++;

            }
            // Removing the head moves to the next suffix, so the loop runs once per token.
            tokenlist.remove(0);

            pinyinString.setLength(0);
            shortPinyinString.setLength(0);
        }

    }

    private static ArrayList<TokenTracer> generateTokenFromTokens(
        TokensTracer tokensTracer) {
        if (tokensTracer == null) {
            return null;
        }
        ArrayList<TokenTracer> tokenArray = new ArrayList<TokenTracer>();
        // len caps how many readings are used, taken in array order. With len 2 and four readings,
        // only the first two are kept; a len of zero or less yields an empty list.
        int len = tokensTracer.len;
        for (String text : tokensTracer.tokens) {

            if (len-- > 0)
                tokenArray.add(new TokenTracer(tokensTracer.c, text, tokensTracer.isHanzi));
        }

        return tokenArray;
    }

    /**
     * One chosen reading for one source character, plus the initial used for short keys.
     */
    public static class TokenTracer {

        TokenTracer(char _c, String _token, boolean _isHanzi) {
            this.c = _c;
            this.token = _token;
            this.isHanzi = _isHanzi;

            // A non-Hanzi character is its own capital, so even a space gets one; collateTokenList
            // drops such characters through isIgnorLetter. A Hanzi takes its reading's first
            // character if it is an ASCII letter or digit, and INVALID_CAPITAL otherwise.
            if (!isHanzi) {
                capital = c;
            } else if (token != null && token.length() > 0) {
                char _cap = token.charAt(0);
                if (!isValidLetter(_cap)) {
                    _cap = INVALID_CAPITAL;
                }
                capital = _cap;
            } else {
                capital = INVALID_CAPITAL;
            }
        }

        public char c;
        public char capital;
        public String token;
        public boolean isHanzi;

        @Override
        public String toString() {
            // A '\0' character is printed as "null".
            return c == '\0' ? (" token:" + token + " c: null " + " isHanzi:" + isHanzi + " capital:" + capital)
                : (" token:" + token + " c: " + c + " isHanzi:" + isHanzi + " capital:" + capital);
        }
    }

    /**
     * Describes one search key: its type code, its insertion order among keys of that type, a
     * length, and the shared display key.
     */
    public static class TypeToken {
        TypeToken(int typestring, int _index, int _size, String pinyin) {
            this.type = typestring;
            this.index = _index;
            this.size = _size;
            pinyinkey = pinyin;
        }

        public int type;
        public int index;
        public int size;
        public String pinyinkey = "";

        @Override
        public String toString() {
            return " type is:" + this.type + "  index:" + this.index + " size:"
                + this.size + "  pinyinkey:" + pinyinkey;
        }

        /**
         * Shared marker instances that use -1 for both index and size.
         */
        public static final TypeToken SHORT_PINYIN_TYPE_TOKEN = new TypeToken(SHORT_PINYIN, -1, -1, "");
        public static TypeToken NUMBER_TYPE_TOKEN = new TypeToken(NUMBER, -1, -1, "");

    }

    private static boolean isIgnorLetter(TokenTracer tt) {
        // True only for characters that are neither ASCII letters or digits nor Hanzi.
        return isValidLetter(tt.c) || tt.isHanzi ? false : true;
    }

    private static boolean isValidLetter(char c) {
        // ASCII only: accented letters and full-width digits fail this check.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    public static String getHanziCompareRules(Context context) {

        String result = null;
        try {
            // Sizes the buffer from available() and fills it with a single read. An IOException
            // prints its trace and leaves the result null.
            InputStream in = context.getAssets().open("hanzirules.txt");
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            result = new String(buffer, "UTF_8");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void initHanziCompareRules(Context context) {
        HANZI_COMPARE_RULES_STRING = getHanziCompareRules(context);
    }

    public static String getT9KeyFromNameString(String name) {
        // Null or empty input gives an empty string rather than null.
        if (name == null || name.length() == 0) {
            return "";
        } else {
            String namepinyin = null;
            ArrayList<TokensTracer> tokens_list = PinyinHelper.getHanyuPinyinTokensList(name);
            if (tokens_list == null || tokens_list.size() <= 0) {
                // With no token list, the lowercased name is encoded directly.
                namepinyin = name.toLowerCase();
            } else {
                StringBuffer strbuf = new StringBuffer();
                for (int k = 0; k < tokens_list.size(); k++) {
                    TokensTracer tt = tokens_list.get(k);
                    if (tt.isHanzi) {
                        if (tt.tokens != null && tt.tokens.length > 0) {
                            strbuf.append(getFirstUpperString(tt.tokens[0]));
                        }
                    } else {
                        strbuf.append(tt.c);
                    }
                }
                // Readings and raw characters are joined with no separator, then lowercased, so
                // two Hanzi read "li" and "ming" encode the string "liming".
                namepinyin = strbuf.toString().toLowerCase();
            }
            return PinyinHelper.encodingPinyinToT9(namepinyin);
        }
    }

    /**
     * Produces the same lowercase joined string as getT9KeyFromNameString, without the T9
     * encoding.
     */
    public static String getSearchPinyinKey(String name) {
        if (name == null || name.length() == 0) {
            return "";
        } else {
            ArrayList<TokensTracer> tokens_list = PinyinHelper.getHanyuPinyinTokensList(name);
            if (tokens_list == null || tokens_list.size() <= 0) {
                return name.toLowerCase();
            } else {
                StringBuffer strbuf = new StringBuffer();
                for (int k = 0; k < tokens_list.size(); k++) {
                    TokensTracer tt = tokens_list.get(k);
                    if (tt.isHanzi) {
                        if (tt.tokens != null && tt.tokens.length > 0) {
                            strbuf.append(getFirstUpperString(tt.tokens[0]));
                        }
                    } else {
                        strbuf.append(tt.c);
                    }
                }
                return strbuf.toString().toLowerCase();

            }
        }
    }

    public static boolean isAllHanzi(String name) {
        if (name == null || TextUtils.isEmpty(name)) {
            return false;
        }

        // Stays false when generateNameTokens returns no fragments. The result is true only if
        // every fragment is Hanzi, and the first non-Hanzi fragment stops the loop.
        boolean isAllHanzi = false;
        ArrayList<PinyinHelper.NameFragment> name_split = PinyinHelper.generateNameTokens(name);
        for (PinyinHelper.NameFragment fragment : name_split) {
            if (!fragment.isHanzi) {
                isAllHanzi = false;
                break;
            } else {
                isAllHanzi = true;
            }
        }

        return isAllHanzi;
    }
}
