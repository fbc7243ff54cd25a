package com.valtetra.common.service;

/**
 * Base64 encoder and decoder.
 */
final class Base64Codec {
    private static final int SIXTEEN_BITS = 16;
    private static final boolean DEBUG = false;
    private static final int EIGHT_BITS = 8;
    private static final char[] ENCODE_TABLE;
    private static final int QUAD_SIZE = 4;
    private static final int SIGN_MASK = -128;
    private static final int TABLE_SIZE = 128;
    private static final int ALPHABET_SIZE = 64;
    private static final byte[] DECODE_TABLE = new byte[TABLE_SIZE];
    private static final int GROUP_BITS = 24;
    private static final char PAD = '=';

    static {
        ENCODE_TABLE = new char[ALPHABET_SIZE];
        for (int i = 0; i < TABLE_SIZE; ++i) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 90; i >= 65; --i) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }
        for (int i = 122; i >= 97; --i) {
            DECODE_TABLE[i] = (byte) (i - 97 + 26);
        }
        for (int i = 57; i >= 48; --i) {
            DECODE_TABLE[i] = (byte) (i - 48 + 52);
        }
        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        for (int i = 0; i <= 25; ++i) {
            ENCODE_TABLE[i] = (char) (65 + i);
        }
        int j = 0;
        for (int i = 26; i <= 51; ++i, ++j) {
            ENCODE_TABLE[i] = (char) (97 + j);
        }
        int j2 = 0;
        for (int i = 52; i <= 61; ++i, ++j2) {
            ENCODE_TABLE[i] = (char) (48 + j2);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        int bits = data.length * 8;
        if (bits == 0) {
            return "";
        }
        int remainder = bits % GROUP_BITS;
        int groups = bits / GROUP_BITS;
        int charsCount = remainder != 0 ? groups + 1 : groups;
        char[] out = new char[charsCount * QUAD_SIZE];
        int outIndex = 0;
        int dataIndex = 0;
        for (int i = 0; i < groups; i++) {
            byte byte1 = data[dataIndex++];
            byte byte2 = data[dataIndex++];
            byte byte3 = data[dataIndex++];
            byte low2 = (byte) (byte2 & 15);
            byte low1 = (byte) (byte1 & 3);
            byte value1 = (byte1 & SIGN_MASK) == 0 ? (byte) (byte1 >> 2) : (byte) (byte1 >> 2 ^ 192);
            byte value2 = (byte2 & SIGN_MASK) == 0 ? (byte) (byte2 >> 4) : (byte) (byte2 >> 4 ^ 240);
            byte value3 = (byte3 & SIGN_MASK) == 0 ? (byte) (byte3 >> 6) : (byte) (byte3 >> 6 ^ 252);
            out[outIndex++] = ENCODE_TABLE[value1];
            out[outIndex++] = ENCODE_TABLE[value2 | low1 << 4];
            out[outIndex++] = ENCODE_TABLE[low2 << 2 | value3];
            out[outIndex++] = ENCODE_TABLE[byte3 & 63];
        }
        if (remainder == EIGHT_BITS) {
            byte byte1 = data[dataIndex];
            byte low1 = (byte) (byte1 & 3);
            byte value1 = (byte1 & SIGN_MASK) == 0 ? (byte) (byte1 >> 2) : (byte) (byte1 >> 2 ^ 192);
            out[outIndex++] = ENCODE_TABLE[value1];
            out[outIndex++] = ENCODE_TABLE[low1 << 4];
            out[outIndex++] = PAD;
            out[outIndex++] = PAD;
        } else if (remainder == SIXTEEN_BITS) {
            byte byte1 = data[dataIndex];
            byte byte2 = data[dataIndex + 1];
            byte low2 = (byte) (byte2 & 15);
            byte low1 = (byte) (byte1 & 3);
            byte value1 = (byte1 & SIGN_MASK) == 0 ? (byte) (byte1 >> 2) : (byte) (byte1 >> 2 ^ 192);
            byte value2 = (byte2 & SIGN_MASK) == 0 ? (byte) (byte2 >> 4) : (byte) (byte2 >> 4 ^ 240);
            out[outIndex++] = ENCODE_TABLE[value1];
            out[outIndex++] = ENCODE_TABLE[value2 | low1 << 4];
            out[outIndex++] = ENCODE_TABLE[low2 << 2];
            out[outIndex++] = PAD;
        }
        return new String(out);
    }

    private static boolean isPad(char c) {
        return c == PAD;
    }

    private static boolean isWhiteSpace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    private Base64Codec() {
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        char[] inArray = encoded.toCharArray();
        int dataLen = removeWhiteSpace(inArray);
        if (dataLen % 4 != 0) {
            return null;
        }
        int quadCount = dataLen / 4;
        if (quadCount == 0) {
            return new byte[0];
        }
        byte[] outArray = new byte[quadCount * 3];
        int quad = 0;
        int charIndex = 0;
        int pos = 0;
        for (; quad < quadCount - 1; quad++) {
            char c1 = inArray[charIndex++];
            if (!isData(c1)) {
                return null;
            }
            char c2 = inArray[charIndex++];
            if (!isData(c2)) {
                return null;
            }
            char c3 = inArray[charIndex++];
            if (!isData(c3)) {
                return null;
            }
            char c4 = inArray[charIndex++];
            if (!isData(c4)) {
                return null;
            }
            byte b1 = DECODE_TABLE[c1];
            byte b2 = DECODE_TABLE[c2];
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];
            outArray[pos++] = (byte) (b1 << 2 | b2 >> 4);
            outArray[pos++] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
            outArray[pos++] = (byte) (b3 << 6 | b4);
        }
        char c1 = inArray[charIndex++];
        if (!isData(c1)) {
            return null;
        }
        char c2 = inArray[charIndex++];
        if (!isData(c2)) {
            return null;
        }
        byte b1 = DECODE_TABLE[c1];
        byte b2 = DECODE_TABLE[c2];
        char c3 = inArray[charIndex++];
        char c4 = inArray[charIndex++];
        if (isData(c3) && isData(c4)) {
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];
            outArray[pos++] = (byte) (b1 << 2 | b2 >> 4);
            outArray[pos++] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
            outArray[pos++] = (byte) (b3 << 6 | b4);
            return outArray;
        }
        if (isPad(c3) && isPad(c4)) {
            if ((b2 & 15) != 0) {
                return null;
            }
            byte[] tmp = new byte[quad * 3 + 1];
            System.arraycopy(outArray, 0, tmp, 0, quad * 3);
            tmp[pos] = (byte) (b1 << 2 | b2 >> 4);
            return tmp;
        }
        if (isData(c3) && isPad(c4)) {
            byte b3 = DECODE_TABLE[c3];
            if ((b3 & 3) != 0) {
                return null;
            }
            byte[] tmp = new byte[quad * 3 + 2];
            System.arraycopy(outArray, 0, tmp, 0, quad * 3);
            tmp[pos++] = (byte) (b1 << 2 | b2 >> 4);
            tmp[pos] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
            return tmp;
        }
        return null;
    }

    /**
     * Removes white space in place and returns the remaining length.
     */
    private static int removeWhiteSpace(char[] data) {
        if (data == null) {
            return 0;
        }
        int count = 0;
        int length = data.length;
        for (int i = 0; i < length; ++i) {
            if (!isWhiteSpace(data[i])) {
                data[count++] = data[i];
            }
        }
        return count;
    }

    private static boolean isData(char c) {
        return c < '\u0080' && DECODE_TABLE[c] != -1;
    }
}
