package com.brarenor.pos.sdk.util;

public class StringUtils {

    /**
     * 在字符串的左边填充指定字符
     *
     * @param strSource 原始字符串
     * @param strLen    设定字符串长度
     * @param strChar   填充的字符串内容
     * @return 填充后的字符串
     */
    public static String padLeft(String strSource, int strLen, String strChar) {
        // Builds strLen copies of strChar and then cuts off strSource.length() characters. This
        // only pads correctly when strChar is one character; a strSource longer than strLen throws
        // StringIndexOutOfBoundsException.
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < strLen; i++) {

            builder.append(strChar);
        }
        String fillString = builder.toString().substring(strSource.length());

        return fillString + strSource;
    }
}
