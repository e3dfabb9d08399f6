/*
 * Checks text against length limits that depend on whether it contains Chinese characters, and
 * returns a Chinese error message, or an empty string when the text passes.
 */
package com.alvimex.book.utils;

import android.text.TextUtils;

/**
 * 文本长度校验工具类
 * 规则：
 * 1. 含中文（中英文混合或纯中文）：中文字符不超过150个，且总长度不超过150个字符
 * 2. 纯英文：不超过500个字符
 */
public class TextLengthValidator {
    
    private static final int MAX_MIXED_LENGTH = 150; // 中英文混合最大长度
    private static final int MAX_ENGLISH_LENGTH = 500; // 纯英文最大长度
    
    /**
     * 校验文本长度是否符合规则
     * @param text 要校验的文本
     * @return 错误信息，如果校验通过则返回空字符串
     */
    public static String checkTextLength(String text) {
        // Null and empty text pass.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        
        int totalLength = 0;
        int chineseLength = 0;
        int englishLength = 0;
        
        // Counting is per UTF-16 char, so a character outside the Basic Multilingual Plane counts
        // as two non-Chinese chars.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            totalLength++;
            
            // 判断是否为中文字符
            if (isChineseChar(c)) {
                chineseLength++;
            } else {
                englishLength++;
            }
            
            // 实时检查：如果中文数量超过150，立即返回错误
            if (chineseLength > MAX_MIXED_LENGTH) {
                // Both checks run after every character, so the method returns as soon as a limit
                // is crossed. At 151 Chinese chars both conditions hold at once; this check comes
                // first, so its message wins.
                return "文本过长，「中英文混合」或「纯中文」不能超过150个字符";
            }
            
            // 如果有中文且总长度超过150，立即返回错误
            if (chineseLength > 0 && totalLength > MAX_MIXED_LENGTH) {
                // This also catches Chinese that appears late: 160 Latin chars followed by one
                // Chinese char fail here at the 161st char, and 100 Chinese plus 51 Latin fail
                // here as well.
                return "文本过长，「中英文混合」不能超过150个字符";
            }
        }
        
        // 纯英文文本不能超过500个字符（只有当完全没有中文时才检查）
        if (chineseLength == 0 && englishLength > MAX_ENGLISH_LENGTH) {
            // Without any Chinese the 150 limit never applies: 500 Latin chars pass and 501 fail.
            return "纯英文不能超过500个字符";
        }
        
        return ""; // 校验通过
    }
    
    /**
     * 判断字符是否为中文字符
     * @param c 字符
     * @return 是否为中文字符
     */
    private static boolean isChineseChar(char c) {
        // 中文字符的Unicode范围
        return (c >= 0x4E00 && c <= 0x9FFF) || // 基本汉字
               (c >= 0xFF00 && c <= 0xFFEF);   // 全角标点等
    }
}
