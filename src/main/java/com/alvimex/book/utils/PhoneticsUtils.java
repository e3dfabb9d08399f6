/*
 * Splits a slash-delimited phonetic transcription into display units, and maps each spelling
 * segment of a word onto character positions in the word's English text. splitPhonetics scans left
 * to right. It joins stress marks to the sound after them and matches two-character sounds against
 * three fixed tables through isPhoneticSymbol. assignIndexes walks a word's segment list in order.
 * It carries one running position, so each segment's indexes continue where the previous segment
 * stopped.
 */
package com.alvimex.book.utils;

import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordPhonics;

import java.util.ArrayList;
import java.util.List;

public class PhoneticsUtils {

    // 长元音
    private static final String[] LONG_VOWELS = {
            "i\u02D0", // [i:]
            "ɜ\u02D0", // [ɜ:]
            "u\u02D0", // [u:]
            "ɔ\u02D0", // [ɔ:]
            "ɑ\u02D0", // [ɑ:]
    };

    // 双元音
    private static final String[] SHORT_VOWELS = {
            "aɪ",  // diphthong
            "eɪ",  // diphthong
            "ɔɪ",  // diphthong
            "əʊ",  // diphthong
            "aʊ",  // diphthong
            "ɪə",  // diphthong
            "eə",  // diphthong
            "ʊə",   // diphthong
    };

    // 辅音
    private static final String[] CONSONANTS = {
            "tʃ",
            "dʒ",
            "ʃ",
            "θ",
            "ð",
            "ts",
            "dz"
    };

    /**
     * 分配索引到音标片段中
     * @param word 单词对象
     * @param isSplitWord 是否使用拆分数据（true 使用 splits，false 使用 phonics）
     *
     * 每个片段按拼写长度依次占用单词中的索引，遇到空格时跳过；
     * 拼写中含有"-"的片段记录起始索引和起始索引+2。
     */
    public static void assignIndexes(Word word, boolean isSplitWord) {
        String enWord = word.getEnWord();
        if (enWord == null || enWord.isEmpty()) return;

        // The flag decides which list receives indexes; the other list is left untouched.
        List<WordPhonics> phoneticsList = isSplitWord ? word.getSplits() : word.getPhonics();
        if (phoneticsList == null || phoneticsList.isEmpty()) return;

        // This is a position in enWord shared across all segments. For example, with "ice cream"
        // and segments "ice" and "cream", the first segment gets 0,1,2, the space at 3 is skipped,
        // and the second gets 4 to 8.
        int startIndex = 0; // 起始索引
        for (WordPhonics phonetics : phoneticsList) {
            String spelling = phonetics.getSpelling();
            List<Integer> indexs = new ArrayList<>();
            // A hyphenated segment gets exactly two indexes, its start and start+2, but it moves
            // the running position forward by only one. For example, at start 3 it gets [3,5] and
            // the next segment begins at 4.
            if(spelling.contains("-")){
                indexs.add(startIndex);
                indexs.add(startIndex+1+1);
                startIndex=startIndex+1;
            }
            else {
                // 处理空格
                if (enWord.length() > startIndex && enWord.charAt(startIndex) == ' ') {
                    // At most one space is skipped per segment, and only when it sits exactly at
                    // the running position; the length check keeps charAt inside the word.
                    startIndex++;
                }
                // 为当前片段分配索引
                for (int i = 0; i < spelling.length(); i++) {
                    // There is one consecutive index per spelling character, so the indexes inside
                    // a non-hyphenated segment never repeat.
                    indexs.add(startIndex);
                    startIndex++;
                }
            }

            // The list is stored on the segment object itself, so the Word passed in is changed in
            // place and nothing is returned.
            phonetics.setIndexs(indexs);
        }
    }



    /**
     * Does an exact match against the diphthong, consonant and long-vowel tables; any hit returns
     * true. The long vowels end in U+02D0, the modifier-letter length mark, so a transcription
     * written with an ASCII colon will not match them.
     */
    private static boolean isPhoneticSymbol(String symbol) {
        for (String short_vowel : SHORT_VOWELS) {
            if (symbol.equals(short_vowel)) return true;
        }
        for (String consonant : CONSONANTS) {
            if (symbol.equals(consonant)) return true;
        }
        for (String long_vowel : LONG_VOWELS) {
            if (symbol.equals(long_vowel)) return true;
        }
        return false;
    }

    /**
     * 拆分音标，处理长元音、辅音等
     */
    public static List<String> splitPhonetics(String phonetics) {
        // Slashes are removed wherever they occur, not only at the ends.
        String symbol = phonetics.replace("/", "");
        List<String> chars = new ArrayList<>();
        int i = 0;

        while (i < symbol.length()) {
            char cur = symbol.charAt(i);

            // 处理括号
            if (cur == '(') {
                // A bracketed run stays one unit with both brackets kept, and scanning resumes
                // after the first closing bracket.
                int endBracket = symbol.indexOf(')', i);
                chars.add(symbol.substring(i, endBracket + 1));
                i = endBracket + 1;
                continue;
            }

            // 处理重音符号
            if (cur == 'ˈ' || cur == 'ˌ') {
                // A primary or secondary stress mark never stands alone. It joins the next two
                // characters when they form a table symbol, and otherwise the single next
                // character; for example, "/ˈteɪbl/" yields "ˈt", "eɪ", "b", "l".
                StringBuilder sb = new StringBuilder();
                sb.append(cur);
                if (i + 1 < symbol.length()) {
                    // i+2 < length ensures that substring(i+1, i+3) has two characters to read.
                    if (i + 2 < symbol.length()) {
                        String next3 = symbol.substring(i + 1, i + 3);
                        if (isPhoneticSymbol(next3)) {
                            sb.append(next3);
                            chars.add(sb.toString());
                            i += 3;
                            continue;
                        }
                    }
                }
                // 重音符号与其后一个字符合并
                sb.append(symbol.charAt(i + 1));
                chars.add(sb.toString());
                i += 2;
                continue;
            }

            // 检查双字符音标
            if (i + 1 < symbol.length()) {
                // Two-character symbols are tried before single characters, so "eɪ" is not split
                // into "e" and "ɪ". The last character cannot start a pair, so the else branch
                // emits it alone.
                String twoChar = symbol.substring(i, i + 2);
                if (isPhoneticSymbol(twoChar)) {
                    chars.add(twoChar);
                    i += 2;
                    continue;
                }
            } else {
                // 单个字符
                chars.add(String.valueOf(cur));
                i += 1;
                continue;
            }

            // 单字符音标
            chars.add(String.valueOf(cur));
            i += 1;
        }

        return chars;
    }

}
