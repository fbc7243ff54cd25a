/*
 * Converts between bytes and standard Base64 text, using the alphabet A–Z, a–z, 0–9, '+' and '/'
 * with '=' padding; the static initializer builds this alphabet into two lookup tables. decode
 * first strips spaces, tabs, CR and LF in place, and then requires the remaining length to be a
 * multiple of four. It decodes every quartet but the last without padding, and only the last
 * quartet may carry one or two pad characters. encode turns whole 3-byte groups into four
 * characters, then writes a final padded quartet for a 1- or 2-byte tail. Malformed input makes
 * decode return null instead of throwing, and null input to either method returns null.
 */
package com.valtetra.common.shiro.realms;

public final class Base64Codec {

    /**
     * Maps a 6-bit value 0–63 to its Base64 character; it is indexed by values that encode has
     * already masked or shifted into that range.
     */
    private static final char[] ENCODE_TABLE = new char[64];

    /**
     * encode divides the input bit count by this to get whole groups and a remainder that can only
     * be 0, 8 or 16.
     */
    private static final int BITS_PER_GROUP = 3 * 8; //24
    private static final int BLOCK_LENGTH = 4;
    private static final int SHIFT_16 = 16;
    private static final int SHIFT_8 = 8;
    private static final char PAD = '=';
    private static final int ENCODE_SIZE = 64;
    private static final boolean FLAG = false;
    /**
     * A byte widened to int has every bit from bit 7 upward set exactly when it is negative, so
     * ANDing with this mask is non-zero only for bytes 0x80–0xFF.
     */
    private static final int HIGH_MASK = 0xFFFFFF80;  // -128
    private static final int ASCII_LIMIT = 128;


    /**
     * Indexed by character code, each entry holds the 6-bit value or -1 for characters outside the
     * alphabet, including '='.
     */
    private static final byte[] DECODE_TABLE = new byte[ASCII_LIMIT];

    static {
        int i = 0;
        // Every slot starts at -1 so that any character the loops below do not assign is rejected
        // by isValidChar.
        while (i < ASCII_LIMIT) {
            DECODE_TABLE[i] = -1;
            i++;
        }
        for (i = 'Z'; i >= 'A'; i--) {
            // For example, 'C' maps to 2, 'c' to 28 and '3' to 55.
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;


        //生成编码表
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        int j = 26;
        i = 0;
        for (; j <= 51; j++) {
            ENCODE_TABLE[j] = (char) ('a' + i);
            i++;
        }
        i = 52;
        j = 0;
        for (; i <= 61; i++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
            j++;
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private Base64Codec() {
    }


    private static boolean isPad(final char octet) {
        if (octet == PAD) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Codes at or above 128 are rejected before indexing, so the 128-entry table is never overrun;
     * '=' fails here, which is how decode tells padding apart from data.
     */
    private static boolean isValidChar(final char octet) {
        if (octet >= ASCII_LIMIT) {
            return false;
        } else if (DECODE_TABLE[octet] != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only these four characters are dropped; any other control character later fails isValidChar.
     */
    private static boolean isWhitespace(final char octect) {
        if (octect == ' ' || octect == '\r' || octect == '\n' || octect == '\t') {
            return true;
        }
        return false;
    }


    /**
     * 对Base64字符串进行解码。
     *
     * @param base64String - 一个包含Base64编码数据的字符串
     * @return 一个包含解码字节的字节数组，
     * 格式不正确时为 null
     */
    public static byte[] decode(final String base64String) {
        if (base64String == null) {
            return null;
        }

        // toCharArray gives a new array, so the in-place compaction below does not touch the
        // caller's String.
        final char[] data = base64String.toCharArray();
        // Only the first dataLength entries are meaningful afterwards; any entries beyond that are
        // left over and never read.
        final int dataLength = removeWhitespace(data);

        // 长度不是4的倍数时返回 null

        if ((dataLength % BLOCK_LENGTH) != 0) {
            return null;
        }

        final int blocks = (dataLength / BLOCK_LENGTH);
        // Empty or whitespace-only input decodes to an empty array, not null.
        if (blocks == 0) {
            return new byte[0];
        }

        int c1 = 0;
        int c2 = 0;
        int c3 = 0;
        int c4 = 0;

        int block = 0;
        int octet = 0;
        int octetDataLength = 0;

        //长度设为块数量的3倍，最后的3个字节根据情况而定。
        final byte[] octets = new byte[blocks * 3];
        // Every quartet except the last must be four alphabet characters, so a '=' in the middle
        // makes the method return null.
        for (; block < (blocks - 1); block++) {
            final char c0 = data[octet++];
            if (!isValidChar(c0)) {
                return null;
            }

            final char c11 = data[octet++];
            if (!isValidChar(c11)) {
                return null;
            }

            final char c2m = data[octet++];
            if (!isValidChar(c2m)) {
                return null;
            }

            final char c3m = data[octet++];
            if (!isValidChar(c3m)) {
                return null;
            }

            c1 = DECODE_TABLE[c0];
            c2 = DECODE_TABLE[c11];
            c3 = DECODE_TABLE[c2m];
            c4 = DECODE_TABLE[c3m];

            //四个6位值拼成三个字节
            octets[octetDataLength++] = (byte) (((c1 << 2) | (c2 >> 4)) & 0xFF);
            octets[octetDataLength++] = (byte) ((((c2 & 0xF) << 4) | ((c3 >> 2) & 0xF)) & 0xFF);
            octets[octetDataLength++] = (byte) (((c3 << 6) | c4) & 0xFF);
        }

        //最后一组可以是填充值
        final char c0 = data[octet++];
        if (!isValidChar(c0)) {
            return null;
        }

        final char c1m = data[octet++];
        if (!isValidChar(c1m)) {
            return null;
        }

        c1 = DECODE_TABLE[c0];
        c2 = DECODE_TABLE[c1m];

        final char c2m = data[octet++];
        final char c3m = data[octet++];
        if (isValidChar(c2m) && isValidChar(c3m)) {
            //无填充
            c3 = DECODE_TABLE[c2m];
            c4 = DECODE_TABLE[c3m];

            octets[octetDataLength++] = (byte) (((c1 << 2) | (c2 >> 4)) & 0xFF);
            octets[octetDataLength++] = (byte) ((((c2 & 0xF) << 4) | ((c3 >> 2) & 0xF)) & 0xFF);
            octets[octetDataLength++] = (byte) (((c3 << 6) | c4) & 0xFF);

            // With no padding, the array sized blocks*3 is filled exactly and is returned as is.
            return octets;
        } else if (isPad(c2m) && isPad(c3m)) {
            //两个填充字符 "=="，最后一个字节的低4位必须为0
            if ((c2 & 0xF) != 0) {
                return null;
            }
            // octetDataLength is already a multiple of 3 here, so the result holds 3*(blocks-1)
            // copied bytes plus one new byte.
            final byte[] tmp = new byte[1 + (octetDataLength / 3 * 3)];
            System.arraycopy(octets, 0, tmp, 0, octetDataLength / 3 * 3);
            tmp[octetDataLength] = (byte) (((c1 << 2) | (c2 >> 4)) & 0xFF);
            return tmp;
        } else if (!isPad(c2m) && isPad(c3m)) {
            //一个填充字符 "="，低2位必须为0
            if (((c3 = DECODE_TABLE[c2m]) & 3) != 0) {
                return null;
            }
            final byte[] tmp = new byte[2 + (octetDataLength / 3 * 3)];
            System.arraycopy(octets, 0, tmp, 0, octetDataLength / 3 * 3);
            tmp[octetDataLength++] = (byte) (((c1 << 2) | (c2 >> 4)) & 0xFF);
            tmp[octetDataLength] = (byte) ((((c2 & 0xF) << 4) | ((c3 >> 2) & 0xF)) & 0xFF);
            return tmp;
        } else {
            return null;
        }
    }

    // 原地去除空白字符，返回剩余字符数
    private static int removeWhitespace(final char[] data) {
        if (data == null) {
            return 0;
        }
        int newSize = 0;
        final int len = data.length;

        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }


    public static String encode(final byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }

        //数据计算位数
        int lengthDataBits = binaryData.length * SHIFT_8;
        // An empty array encodes to an empty string.
        if (lengthDataBits == 0) {
            return "";
        }

        int fewerThan24bits = lengthDataBits % BITS_PER_GROUP;
        //计算完整的组数
        int numberTriplets = lengthDataBits / BITS_PER_GROUP;
        //有剩余位时编码组数为完整组数 + 1
        int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
        final char[] encodedData = new char[numberQuartet * BLOCK_LENGTH];

        byte k = 0;
        byte l = 0;
        byte b1 = 0;
        byte b2 = 0;
        byte b3 = 0;

        int encodedIndex = 0;
        int dataIndex = 0;

        for (int triplet = 0; triplet < numberTriplets; triplet++) {
            b1 = binaryData[dataIndex++];
            b2 = binaryData[dataIndex++];
            b3 = binaryData[dataIndex++];

            l = (byte) (b2 & 0xf);
            k = (byte) (b1 & 3);

            // For a negative byte, the arithmetic shift pulls in sign bits, and the XOR clears
            // them. For example, 0xFF gives -1>>2 = -1, and -1^0xC0 cast to a byte is 0x3F. val2
            // and val3 work the same way, keeping 4 and 2 bits.
            final byte val1 = (b1 & HIGH_MASK) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            final byte val2 = (b2 & HIGH_MASK) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
            final byte val3 = (b3 & HIGH_MASK) == 0 ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);

            //最终值计算出的存入容器
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            // k, the low 2 bits of b1, moves to bits 4–5 next to val2; l, the low 4 bits of b2,
            // moves to bits 2–5 next to val3; the last character takes the low 6 bits of b3.
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | val3];
            encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];

        }

        //剩余一个字节，添加 "=="
        if (fewerThan24bits == SHIFT_8) {
            b1 = binaryData[dataIndex];
            k = (byte) (b1 & 3);
            final byte val1 = (b1 & HIGH_MASK) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);

            //最终值计算出的存入容器
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            // The byte's low 2 bits are followed by zeros, which matches the zero-bit check decode
            // applies before accepting "==".
            encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
            //添加 "="
            encodedData[encodedIndex++] = PAD;
            //添加 "="
            encodedData[encodedIndex++] = PAD;
        } else if (fewerThan24bits == SHIFT_16) {
            //剩余两个字节，添加 "="
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            l = (byte) (b2 & 0xf);
            k = (byte) (b1 & 3);

            final byte val1 = (b1 & HIGH_MASK) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            final byte val2 = (b2 & HIGH_MASK) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
            //添加 "="
            encodedData[encodedIndex++] = PAD;
        }

        return new String(encodedData);
    }
}
