/*
 * Builds HTML in which the part of a contact name, pinyin spelling or phone number that matched a
 * search key is wrapped in a font tag of the given color. The name methods split text into
 * fragments with PinyinHelper.generateNameTokens. They copy the gap between fragments verbatim
 * through getStringSection and appendValid, and color matched fragments through the appendColor
 * overloads. Chinese characters are matched through their pinyin readings, optionally T9-encoded,
 * so one typed key can span several characters. All methods are static and keep no state between
 * calls; each works on its own local builder.
 */
package universal.meeting.contact.utility;

import android.text.TextUtils;

import java.util.ArrayList;

public class HighLightUtility {
    /**
     * Returns null rather than throwing for an empty string or a reversed range, and appendValid
     * then ignores it; start equal to end gives an empty string, while an end past the string
     * length still throws.
     */
    private static String getStringSection(String string, int start, int end) {
        if (TextUtils.isEmpty(string)) {
            return null;
        } else if (start > end) {
            return null;
        }

        return string.substring(start, end);
    }

    /**
     * Skips null and empty pieces, so a gap copy that yields nothing leaves the builder unchanged;
     * the same builder is returned so callers can reassign it.
     */
    private static StringBuilder appendValid(StringBuilder sb, String string) {
        if (!TextUtils.isEmpty(string)) {
            sb.append(string);
        }
        return sb;
    }

    /**
     * Wraps the whole string in one colored font tag, which is how a Chinese character whose
     * pinyin matched is shown; empty input adds nothing.
     */
    private static StringBuilder appendColor(StringBuilder sb, String string, String color) {
        if (!TextUtils.isEmpty(string)) {
            sb.append("<font color=\"" + color + "\">" + string + "</font>");
        }
        return sb;
    }

    /**
     * Colors only the first length characters and appends the rest plain, e.g. "Tom" with length 1
     * gives a colored "T" followed by "om"; length must not exceed the string length.
     */
    private static StringBuilder appendColor(StringBuilder sb, String string, String color, int length) {
        if (!TextUtils.isEmpty(string)) {
            String highLight = string.substring(0, length);
            String rest = string.substring(length, string.length());
            sb.append("<font color=\"" + color + "\">" + highLight + "</font>" + rest);
        }
        return sb;
    }
    /**
     * @desp 拼音名称高亮
     * @param type 1: highlight the first letter of each syllable from index, 2: highlight the first matchkey.length() letters from index
     * @param index the syllable where highlighting starts
     */
    public static String calculatePinyinHighLightText(int type, int index, String matchkey, String pinyinname, String color){
        // A null key or name returns the name unchanged. For types 1 and 2 every rebuilt segment
        // is followed by a space, so the result ends with one; any other type leaves the buffer
        // empty and returns an empty string.
        if(matchkey !=null && pinyinname != null){
            StringBuffer sb = new StringBuffer();
            String[] pinyinsegment = pinyinname.split(" ");
            // Type 2 counts letters across segments from index, not spaces, and closes the tag at
            // matchkey.length(), e.g. "zhang san" with index 0 and key "zhangs" gives
            // "<font…>zhang s</font>an " with the space inside the tag.
            if(type ==2){
                // Segments before index are copied plain, so index must not exceed the segment
                // count.
                for(int i =0;i<index;i++){
                    sb.append(pinyinsegment[i]);
                    sb.append(" ");
                }
                sb.append("<font color=\"" + color + "\">");
                int hightnum =0;
                for(int i=index;i<pinyinsegment.length;i++){
                    char[] pinyinchars = pinyinsegment[i].toCharArray();
                    for(int j =0;j<pinyinchars.length;j++){
                        sb.append(pinyinchars[j]);
                        hightnum++;
                        if(hightnum == matchkey.length()){
                            sb.append("</font>");
                        }
                    }
                    sb.append(" ");
                }

            }else if(type ==1){
                // Type 1 colors the first letter of each segment from index, one segment per key
                // character, e.g. "zhang san feng" with index 1 and key "sf" colors the s of san
                // and the f of feng.
                for(int i =0;i<index;i++){
                    sb.append(pinyinsegment[i]);
                    sb.append(" ");
                }
                int hightnum =0;
                for(int i=index;i<pinyinsegment.length;i++){
                    char[] pinyinchars = pinyinsegment[i].toCharArray();
                    for(int j =0;j<pinyinchars.length;j++){
                        if(j==0&&hightnum<matchkey.length()){
                            sb.append("<font color=\"" + color + "\">");
                            sb.append(pinyinchars[j]);
                            sb.append("</font>");
                        }else {
                            sb.append(pinyinchars[j]);
                        }
                    }
                    sb.append(" ");
                    hightnum++;
                }
            }
            pinyinname = sb.toString();
        }

        return pinyinname;
    }




    /**
     * @desp 普通搜索列表名称高亮
     * @param type 1：字母匹配 2：拼音匹配
     */
    public static String calculateNameHighLightText(String text, String input_key, String match_key,int type, int index,int size, boolean isT9Encodinging, String color) throws RuntimeException {
        // Nulls or a negative type return the text unchanged, and a type other than 1 or 2 also
        // falls through to the unchanged text.
        if (text == null || input_key == null || match_key==null||type<0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        String source = text;
        String key = input_key;
        String lookup=match_key;
        boolean isFinal = false; //is already finish
        int pointer_position = 0;
        int current_duoyin_count = 0; //should never great 2
        // Fragments are compared in order against the key, which is consumed while a whole reading
        // is a prefix of it; the walk ends once the key equals or is a prefix of a reading. When
        // size exceeds the fragment count nothing is built and the text is returned unchanged.
        if (type==2) { //match by pinyin

            ArrayList<PinyinHelper.NameFragment> name_split = PinyinHelper.generateNameTokens(text);
            if(size<=name_split.size()) {
                // With size equal to the fragment count the walk starts at the first fragment, and
                // pointer_position tracks the end of the last handled fragment so the gap before
                // each fragment is copied verbatim.
                if(size==name_split.size()) {
                    for (PinyinHelper.NameFragment fragment : name_split) {
                        sb = appendValid(sb, getStringSection(source, pointer_position, fragment.start));
                        if (fragment.isHanzi && !isFinal) {
                            //fragment is hanzi, need convert pinyin then compare
                            String[] tokens = PinyinHelper.getHanyuPinyinTokens(fragment, current_duoyin_count < 2); //if exceeds double polyphone limit, only get the SINGLE pinyin
                            if (tokens != null) {
                                // Any character returning several readings raises the count
                                // checked above, whichever reading later matches.
                                if (tokens.length > 1) {
                                    current_duoyin_count += 1;
                                }
                                boolean matchOneItem = false;
                                for (String token : tokens) {
                                    if (isT9Encodinging) {
                                        token = PinyinHelper.encodingPinyinToT9(token);
                                    }
                                    if (matchOneItem) {
                                        break;
                                    }
                                    if (token != null) {
                                        int tlen = token.length();
                                        int klen = key.length();
                                        if (!isFinal && !matchOneItem) {
                                            // Example with text 张三 and key zhangs: the reading
                                            // zhang is a prefix of the key, so 张 is colored and
                                            // the key becomes s; for 三 the key s is a prefix of
                                            // san, so 三 is colored and the walk ends.
                                            if (klen == tlen && TextUtils.equals(key, token)) {
                                                sb = appendColor(sb, fragment.source, color);
                                                isFinal = true;
                                                matchOneItem = true;
                                            } else if (klen < tlen && token.startsWith(key)) {
                                                sb = appendColor(sb, fragment.source, color);
                                                isFinal = true;
                                                matchOneItem = true;
                                            } else if (klen > tlen && key.startsWith(token)) {
                                                sb = appendColor(sb, fragment.source, color);
                                                key = key.substring(tlen, klen);
                                                lookup = lookup.substring(tlen, lookup.length());
                                                matchOneItem = true;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (!fragment.isHanzi && !isFinal) {
                            //fragment is valid letter or symbols
                            String token = fragment.token;
                            if (isT9Encodinging) {
                                token = PinyinHelper.encodingPinyinToT9(token);
                            }
                            if (token != null && !isFinal) {
                                int tlen = token.length();
                                int klen = key.length();
                                // Letter fragments color only the matched part: tlen characters
                                // when the key covers the token, klen when the key stops inside
                                // it, e.g. key "jo" against token "john" colors "jo".
                                if (klen == tlen && TextUtils.equals(key, token)) {
                                    sb = appendColor(sb, fragment.source, color, tlen);
                                    isFinal = true;
                                } else if (klen < tlen && token.startsWith(key)) {
                                    sb = appendColor(sb, fragment.source, color, klen);
                                    isFinal = true;
                                } else if (klen > tlen && key.startsWith(token)) {
                                    sb = appendColor(sb, fragment.source, color, tlen);
                                    key = key.substring(tlen, klen);
                                    lookup = lookup.substring(tlen, lookup.length());
                                }
                            }
                        }
                        // Moving the pointer past the fragment before the break makes the final
                        // append copy only the text after the last handled fragment.
                        pointer_position = fragment.end;
                        if (isFinal) {
                            break;
                        }
                    }
                    // Appends whatever follows the last handled fragment, which is the untouched
                    // tail when the walk stopped early.
                    sb = appendValid(sb, getStringSection(source, pointer_position, source.length()));//使用下标方式
                }else if(size<name_split.size()){
                    int needIgnore=name_split.size()-size;
                    for (PinyinHelper.NameFragment fragment : name_split) {
                        if(needIgnore!=0) {
                            needIgnore--;
                            continue;
                        }
                        sb = appendValid(sb, getStringSection(source, pointer_position, fragment.start));
                        if (fragment.isHanzi && !isFinal) {
                            //fragment is hanzi, need convert pinyin then compare
                            String[] tokens = PinyinHelper.getHanyuPinyinTokens(fragment, current_duoyin_count < 2); //if exceeds double polyphone limit, only get the SINGLE pinyin
                            if (tokens != null) {
                                if (tokens.length > 1) {
                                    current_duoyin_count += 1;
                                }
                                boolean matchOneItem = false;
                                for (String token : tokens) {
                                    if (isT9Encodinging) {
                                        token = PinyinHelper.encodingPinyinToT9(token);
                                    }
                                    if (matchOneItem) {
                                        break;
                                    }
                                    int tlen = token.length();
                                    int klen = key.length();
                                    if (!isFinal && !matchOneItem) {
                                        if (klen == tlen && TextUtils.equals(key, token)) {
                                            sb = appendColor(sb, fragment.source, color);
                                            isFinal = true;
                                            matchOneItem = true;
                                        } else if (klen < tlen && token.startsWith(key)) {
                                            sb = appendColor(sb, fragment.source, color);
                                            isFinal = true;
                                            matchOneItem = true;
                                        } else if (klen > tlen && key.startsWith(token)) {
                                            sb = appendColor(sb, fragment.source, color);
                                            key = key.substring(tlen, klen);
                                            lookup = lookup.substring(tlen, lookup.length());
                                            matchOneItem = true;
                                            // Unlike the equal-size branch, a reading that is only
                                            // a prefix of the key also ends the walk here, so this
                                            // branch colors at most one Chinese character.
                                            isFinal = true;
                                        }
                                    }
                                }
                            }
                        } else if (!fragment.isHanzi && !isFinal) {
                            //fragment is valid letter or symbols
                            String token = fragment.token;
                            if (isT9Encodinging) {
                                token = PinyinHelper.encodingPinyinToT9(token);
                            }
                            if (token != null && !isFinal) {
                                int tlen = token.length();
                                int klen = key.length();
                                if (klen == tlen && TextUtils.equals(key, token)) {
                                    sb = appendColor(sb, fragment.source, color, tlen);
                                    isFinal = true;
                                } else if (klen < tlen && token.startsWith(key)) {
                                    sb = appendColor(sb, fragment.source, color, klen);
                                    isFinal = true;
                                } else if (klen > tlen && key.startsWith(token)) {
                                    sb = appendColor(sb, fragment.source, color, tlen);
                                    key = key.substring(tlen, klen);
                                    lookup = lookup.substring(tlen, lookup.length());
                                }
                            }
                        }
                        pointer_position = fragment.end;
                        if (isFinal) {
                            break;
                        }
                    }
                    sb = appendValid(sb, getStringSection(source, pointer_position, source.length()));
                }
                text = sb.toString();
            }

        } else if (type==1) { //match by letter
            // Type 1 runs only when the match key starts with the typed key, otherwise the text is
            // returned unchanged; it colors one fragment per key character after skipping the
            // first index fragments.
            if (lookup.startsWith(key)) {
                int totalKeyLen = key.length(); //number of fragments still to highlight
                ArrayList<PinyinHelper.NameFragment> name_split = PinyinHelper.generateNameTokens(text);
                // Skipped fragments reach the output through the first gap copy because
                // pointer_position stays 0, e.g. 张三丰 with index 1 and key sf colors 三 and 丰 and
                // leaves 张 plain.
                int offset = index;
                for (PinyinHelper.NameFragment fragment : name_split) {
                    if (offset > 0) {
                        offset--;
                        continue;
                    }
                    sb = appendValid(sb, getStringSection(source, pointer_position, fragment.start));
                    if (fragment.isHanzi && totalKeyLen > 0) {
                        sb = appendColor(sb, fragment.source, color);
                        totalKeyLen--;
                    } else if (!fragment.isHanzi && totalKeyLen > 0) {
                        String fsource = fragment.source;
                        // A fragment with a null source is neither colored nor counted against the
                        // key length.
                        if (fsource != null) {
                            sb = appendColor(sb, fsource, color, 1);
                            totalKeyLen--;
                        }
                    }

                    pointer_position = fragment.end;
                    if (totalKeyLen == 0) {
                        break;
                    }
                }
                sb = appendValid(sb, getStringSection(source, pointer_position, source.length()));
                text = sb.toString();
            }
        }
        return text;

    }

    public static String calculateNumberHighLightText(String text, String input_key, String match_key,int type, int index,int size, String color) {
        // Only type 4 is handled, and only when the typed key occurs in match_key; every other
        // call returns the text unchanged.
        if (type != 4 || text == null || input_key == null||match_key==null||type<0||!match_key.contains(input_key)) {
            return text;
        }

        StringBuilder sb = new StringBuilder();
        String source = text;
        String lookup = match_key;
        int matchLen = input_key.length();
        // matchPosition is a digit offset in match_key, and appendNumberColor maps it onto text by
        // counting only digits (plus a leading plus), so separators in text do not shift it.
        int matchPosition = lookup.indexOf(input_key);

        // An empty text or empty key adds nothing to the builder, and an empty string is then
        // returned.
        sb = appendNumberColor(sb, source, color, matchPosition, matchLen);

        text = sb.toString();

        return text;
    }


    /**
     * Example: text 138-1234, match_key 1381234 and key 81 give start 2 and offset 2, coloring the
     * 8 and the following 1 while the dash between them is copied plain.
     */
    private static StringBuilder appendNumberColor(StringBuilder sb, String string, String color, int start, int offset) {
        if (!TextUtils.isEmpty(string)&&offset>0) {
            int index=0;
            boolean highlight_start = false;
            for (char c : string.toCharArray()) {
                // A plus counts as a position only as the first counted character; later pluses
                // and all other characters are copied plain without advancing index.
                if (PinyinHelper.isValidNumber(c) ||(index==0&&PinyinHelper.isPlus(c) )) {
                    // Once started, coloring continues on each counted character until offset
                    // reaches zero, each digit getting its own font tag.
                    if (index == start && !highlight_start &&offset>0) {
                        highlight_start = true;
                        sb.append("<font color=\"" + color + "\">" + c + "</font>");
                        offset--;
                    }else if (highlight_start &&offset>0){
                        sb.append("<font color=\"" + color + "\">" + c + "</font>");
                        offset--;
                    }else {
                        sb.append("" + c);
                    }
                    index++;
                } else {
                    sb.append("" + c);
                }
            }
        }
        return sb;
    }

    /**
     * @desp 名称高亮文本：将text中首次出现的match_key填色。
     */
    public static String calculateNameHighLightText(String text, String match_key, String color) {
        // Only the first occurrence is colored and a missing key returns the text unchanged, e.g.
        // abcd with key bc gives a, the colored bc, then d.
        StringBuilder sb = new StringBuilder();
        int index = text.indexOf(match_key);
        if (index < 0) {
            return text;
        }
        if (index > 0) {
            sb.append(text.substring(0, index));
        }
        sb.append("<font color=\"" + color + "\">" + match_key + "</font>");
        // The tail is appended only when the key ends before the text does.
        if (match_key.length() + index < text.length()) {
            sb.append(text.substring(match_key.length() + index));
        }
        return sb.toString();
    }


}
