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
        // Each character is drawn independently from the 62 letters and digits, so a length of
        // zero or less yields an empty string.
        Random random = new Random();
        //随机字符串的随机字符库
        String KeyString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        KeyString += "0123456789";
        StringBuilder resultString = new StringBuilder();
        int len = KeyString.length();
        for (int i = 0; i < length; i++) {
            resultString.append(KeyString.charAt(random.nextInt(len)));
        }
        return resultString.toString();
    }

    /**
     * @param num 格式化数量的字符串
     * @param state 标志
     * @return 格式化之后的数字
     */
    public static String formatNum(String num,Boolean state){

        StringBuilder stringBuilder=new StringBuilder();
        // Null or non-numeric input returns "0" here, before new BigDecimal(num) below could
        // throw.
        if(!isNumeric(num)){
            return "0";
        }
        if (state==null) {
            state=false;
        }
        BigDecimal t1,t2,t3,t4;
        t1=new BigDecimal("1000");
        t2=new BigDecimal("10000");
        t3=new BigDecimal("100000000");

        String at="";
        String bt="";

        t4=new BigDecimal(num);

        if(state){
            // With state true, anything at or above 1000 becomes "999+", and smaller values come
            // back exactly as passed in, not normalised.
            if(t4.compareTo(t1)==0||t4.compareTo(t1)>0){
                return "999+";
            }else{
                return num;
            }
        }else{
            //小于1万的情况
            if(t4.compareTo(t2)<0){
                stringBuilder.append(t4.toString());
            }else{
                // The divisors are powers of ten, so exact divide() always terminates, e.g. 12345
                // / 10000 gives "1.2345".
                if(t4.compareTo(t2)==0||t4.compareTo(t2)>0&&t4.compareTo(t3)<0){
                    //大于1万，小于1亿，或着等于1万的情况
                    at=t4.divide(t2).toString();
                    bt="万";
                }else if(t4.compareTo(t3)==0||t4.compareTo(t3)>0){
                    //大于1亿，或着等于1亿
                    at=t4.divide(t3).toString();
                    bt="亿";
                }
            }
        }

        if(!"".equals(at)){
            int index=at.indexOf(".");
            if(index==-1){
                stringBuilder.append(at);
                stringBuilder.append(bt);
            }else{
                //取小数点后的第一个数
                index=index+1;
                // Keeps one decimal digit by truncation, not rounding: "1.2345" becomes "1.2万",
                // while "1.05" drops the fraction and becomes "1万".
                if(!at.substring(index,index+1).equals("0")){
                    stringBuilder.append(at.substring(0,index+1));
                    stringBuilder.append(bt);
                }else{
                    index=index-1;
                    stringBuilder.append(at.substring(0,index));
                    stringBuilder.append(bt);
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
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        String bigStr;
        try {
            // Parsing first and then matching the canonical form accepts "+5" and "1e-3" (shown as
            // "0.001"), but rejects "1e3" because its canonical form is "1E+3".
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
        while (num!=0){
            // Uppercase digits without leading zeros, e.g. 255 gives "FF". An input of 0 skips the
            // loop and yields an empty string.
            sb.append(baseHex[num & 15]);
            num >>>= 4;
        }
        return sb.reverse().toString();
    }

}
