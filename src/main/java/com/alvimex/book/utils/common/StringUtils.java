/*
 * Static string helpers: random alphanumeric text, compact display of counts with 万/亿 units,
 * numeric checks through BigDecimal, and unsigned hex of an int. formatNum calls isNumeric first,
 * so any input that BigDecimal cannot parse, or that only parses to exponent form, comes back as
 * "0".
 */
package com.alvimex.book.utils.common;

import java.math.BigDecimal;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 *     desc   : 字符串相关工具类
 * </pre>
 */
public class StringUtils {

    /**
     * 获取指定长度的随机字符串
     */
    public static String getRandomString(int length){
        // A new Random is built on each call; a length of zero or less returns an empty string.
        Random random = new Random();
        //随机字符串的随机字符库
        String KeyString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        KeyString += "0123456789";
        StringBuilder resultString = new StringBuilder();
        int len = KeyString.length();
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits.
            resultString.append(KeyString.charAt(random.nextInt(len)));
        }
        return resultString.toString();
    }

    /**
     * @param num 格式化数量的字符串
     * @param isShortForm 标志
     * @return 格式化之后的数字
     */
    public static String formatNum(String num,Boolean isShortForm){

        StringBuilder stringBuilder=new StringBuilder();
        if(!isNumeric(num)){
            return "0";
        }
        if (isShortForm==null) {
            isShortForm=false;
        }
        BigDecimal thousand,tenThousand,hundredMillion,number;
        thousand=new BigDecimal("1000");
        tenThousand=new BigDecimal("10000");
        hundredMillion=new BigDecimal("100000000");

        String value="";
        String unit="";

        number=new BigDecimal(num);

        if(isShortForm){
            // With isShortForm true, anything at or above 1000 becomes "999+", and smaller values come
            // back exactly as passed in, not normalised.
            if(number.compareTo(thousand)==0||number.compareTo(thousand)>0){
                return "999+";
            }else{
                return num;
            }
        }else{
            //小于1万的情况
            if(number.compareTo(tenThousand)<0){
                stringBuilder.append(number.toString());
            }else{
                // Values from 10000 up to below 100000000 are scaled to 万; dividing by a power of
                // ten always terminates, so divide needs no rounding mode here.
                if(number.compareTo(tenThousand)==0||number.compareTo(tenThousand)>0&&number.compareTo(hundredMillion)<0){
                    //大于1万，小于1亿，或着等于1万的情况
                    value=number.divide(tenThousand).toString();
                    unit="万";
                }else if(number.compareTo(hundredMillion)==0||number.compareTo(hundredMillion)>0){
                    //大于1亿，或着等于1亿
                    value=number.divide(hundredMillion).toString();
                    unit="亿";
                }
            }
        }

        // Keeps at most one decimal digit, truncated rather than rounded: 12345 gives 1.2345, the
        // digit after the point is 2, so the result is 1.2万; 10500 gives 1.05, whose first decimal
        // is 0, so only the integer part is kept, giving 1万.
        if(!"".equals(value)){
            int index=value.indexOf(".");
            if(index==-1){
                stringBuilder.append(value);
                stringBuilder.append(unit);
            }else{
                //取小数点后的第一个数
                index=index+1;
                if(!value.substring(index,index+1).equals("0")){
                    stringBuilder.append(value.substring(0,index+1));
                    stringBuilder.append(unit);
                }else{
                    index=index-1;
                    stringBuilder.append(value.substring(0,index));
                    stringBuilder.append(unit);
                }
            }
        }

        if(stringBuilder.length()==0){
            return "0";
        }

        return stringBuilder.toString();
    }

    /**
     * 字符串是否为数字
     * @param str 待判断的字符串
     * @return true/false
     */
    public static boolean isNumeric(String str) {
        // The BigDecimal round-trip decides most cases: null or " 12" throws and returns false,
        // "+5" normalises to "5" and passes, and "1e3" becomes "1E+3", which the pattern rejects.
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        String bigStr;
        try {
            bigStr = new BigDecimal(str).toString();
        } catch (Exception e) {
            return false;
        }
        Matcher isNum = pattern.matcher(bigStr);
        return isNum.matches();
    }

    public static String intToHex(int num){
        StringBuilder sb = new StringBuilder(8);
        char [] baseHex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // Emits the low nibble first and reverses at the end; the unsigned shift makes negatives
        // stop after eight digits, so -1 gives FFFFFFFF, 255 gives FF, and 0 gives an empty
        // string.
        while (num!=0){
            sb.append(baseHex[num & 15]);
            num >>>= 4;
        }
        return sb.reverse().toString();
    }

}
