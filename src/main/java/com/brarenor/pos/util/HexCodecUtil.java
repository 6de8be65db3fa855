package com.brarenor.pos.util;

/**
 * HexCodec utils
 */
public final class HexCodecUtil {
    /**
     * Upper-case digit table indexed by nibble value 0..15, so encoded output is always upper
     * case.
     */
    static final char HEX[] = "0123456789ABCDEF".toCharArray();

    private HexCodecUtil() {
    }

    /** 
     * Helper method to display a byte array in string form. 
     * 
     * @param input 
     *            byte array 
     * @param offset 
     *            starting offset if only a subset of byte array is required 
     * @param len 
     *            length if only a subset of byte array is required 
     * @return String 
     */
    public static String hexEncode(byte[] input, int offset, int len) {
        String result = "";

        if (input == null || input.length == 0) {
            return result;
        }

        int i, j;

        // Two chars per byte; offset and len are not checked against input.length, so an
        // out-of-range span throws ArrayIndexOutOfBoundsException.
        char hexValue[] = new char[len * 2];
        // j starts at -1 and is pre-incremented, so byte i writes chars 2j and 2j+1; e.g. byte
        // 0x3C gives "3C".
        for (j = -1, i = offset; i < offset + len; i++) {
            hexValue[(++j * 2)] = HEX[(input[i] & 0xF0) >> 4];
            hexValue[(j * 2) + 1] = HEX[(input[i] & 0x0F)];
        }

        result = new String(hexValue);

        return result;
    }

    public static byte[] hexDecode(String str) {
        // Null or empty input yields an empty array rather than null.
        if (str == null || str.length() == 0) {
            return new byte[0];
        }

        // 处理1字节，转换成FF
        if (str.length() < 3) {
            // One or two chars are parsed as a single byte, e.g. "F" gives 0x0F and "1A" gives
            // 0x1A.
            return new byte[] { (byte) (Integer.parseInt(str, 16) & 0xFF) };
        }

        int len = str.length();
        int odd = 0;
        if (len % 2 != 0) {
            // 如果是奇数，则+1
            len++;
            // With odd length the first char becomes the low nibble of byte 0, as if a leading '0'
            // were present; e.g. "ABC" decodes to 0x0A, 0xBC.
            odd = 1;
        }

        byte[] result = new byte[len / 2];
        for (int i = 0, idx = 0, tb = 0; i < result.length; i++) {
            int flag = (i == 0) ? odd : 0;
            // idx runs over the original string, so for odd input the first pass reads only one
            // char before flag flips to the store branch.
            while (flag < 2 && idx < str.length()) {
                int tmp = str.charAt(idx++);
                // Only 0-9, A-F and a-f are mapped; any other char keeps its raw code and is
                // merged into the byte unchanged.
                if (tmp >= 65 && tmp <= 70) {
                    tmp = tmp - 'A' + 10;
                } else if (tmp >= 48 && tmp <= 57) {
                    tmp = tmp - '0';
                } else if (tmp >= 97 && tmp <= 102) {// small a-f
                    tmp = tmp - 'a' + 10;
                }
                // flag == 0 marks the high nibble; for odd input the first pass starts at flag 1, so
                // the very first char lands in the low-nibble branch with tb still 0.
                if (flag == 0) {
                    tb = tmp << 4;
                } else {
                    tb |= tmp;
                    result[i] = (byte) tb;
                }
                flag++;
            } // while
        }

        return result;
    }
}
