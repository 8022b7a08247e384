/*
 * Static string helpers for filling numbered templates, checking for blank text, building random
 * alphanumeric strings, parsing boolean and int values with fixed fallbacks, and stripping
 * surrounding quotes. The parsing helpers use isEmptyStr to reject blank input before converting,
 * and randomStr relies on MathUtil.random for its index choice.
 */
package com.brivotor.lib.util;

/**
 * 
 * @Description: String类型的工具类供应用使用
 */
public class StringUtil {

    /**
     * 格式化整个字符串模版，把String中的{0}，{1}，{2}等字符串用动态的args中的变量代替
     * 
     * @param src
     * @param args
     * @return
     */
    public static String format(String src, Object... args) {

        if (args == null || args.length <= 0) {
            return src;
        }

        StringBuilder sb = new StringBuilder();

        int i = 0;
        sb.append("{").append(i).append("}");

        int index = src.indexOf(sb.toString());
        // Placeholders are tried in order from {0}, and the loop stops at the first index that is
        // absent, so "{0}{2}" never reaches {2}.
        while (index >= 0) {

            // Placeholders beyond the supplied arguments stay as written: format("{0}-{1}-{2}",
            // "a", null) gives "a--{2}".
            if (i < args.length) {// 数组索引不要越界

                Object obj = args[i];

                if (obj == null) {
                    obj = "";
                }

                // Every occurrence of the current placeholder is replaced at once, and a null
                // argument becomes an empty string.
                src = src.replace(sb.toString(), obj.toString());
            }

            i++;

            sb = new StringBuilder();
            sb.append("{").append(i).append("}");

            index = src.indexOf(sb.toString());
        }

        return src;
    }
    
    /**
     * 判断字符串是否为null或者去掉首尾空白后为0长度
     * 
     * @param src
     * @return
     */
    public static boolean isEmptyStr(String src){
        return null == src || "".equals(src.trim());
    }
    
    /**
     * 生成随机字符串
     * 
     * @param length
     * @return
     */
    public static String randomStr(int length){
        StringBuilder sb =  new StringBuilder();
        String strFlag = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int maxIndex = strFlag.length();
        for(int i = 0;i < length ;i++){
            // Each character is taken from the 62-character table by an index from
            // MathUtil.random.
            sb.append(strFlag.charAt(MathUtil.random(maxIndex)));
        }
        return sb.toString();
    }
    
    /**
     * 字符串转换为boolean型变量，如果转换失败将返回false<br>
     * true,1将会被转换成true，其余均得到false值
     * 
     * @param src
     * @return
     */
    public static boolean string2Boolean(String src){
        if(isEmptyStr(src)){
            return false;
        }
        // Only "true" in any letter case or "1" counts as true, after trimming.
        return "true".equalsIgnoreCase(src.trim()) || "1".equals(src.trim());
    }
    /**
     * 字符串转换Integer型变量，如果转换失败将返回-1
     * 
     * @param src
     * @return
     */
    public static int string2Integer(String src){
        // The result is -1 for null, blank or unparsable input, so a parsed "-1" looks the same.
        int v = -1;
        if(!isEmptyStr(src)){
            try {
                v = Integer.valueOf(src.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return v;
    }
    
    /**
     * 去掉首尾空白及首尾的引号
     * 
     * @param src
     * @return
     */
    public static String tickQuatation(String src){
        String tick = src.trim();
        // At most one quote is removed from each end; a lone quote becomes the empty string.
        if(tick.startsWith("\"")){
            tick = tick.substring(1);
        }
        if(tick.endsWith("\"")){
            tick = tick.substring(0,  tick.length() - 1);
        }
        return tick;
    }

}
