/*
 * Converts byte arrays to and from standard Base64 text using two lookup tables that the static
 * initializer builds once, with '+' and '/' as the last two symbols because IS_URL_SAFE is false.
 * encode walks the input in 3-byte groups and writes four table characters per group. It pads a
 * trailing 1 or 2 bytes with "=". decode first compacts whitespace out of a private char copy,
 * then reads 4-character units, and returns null instead of throwing for malformed, wrongly sized
 * or non-canonical input. After initialization the class holds no mutable state, and its private
 * constructor prevents instances.
 */
package com.valtetra.modules.sys.utils;

final class Base64Codec {

    /**
     * Maps an ASCII code to its 6-bit value; entries left at -1 mark characters outside the
     * alphabet, including '=' and whitespace.
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    private static final int ENCODED_CHARS = 64;

    /**
     * Inverse of DECODE_TABLE: indexes 0-25 hold 'A'-'Z', 26-51 hold 'a'-'z', 52-61 hold the
     * digits, and 62 and 63 hold the two extra symbols.
     */
    private static final char[] ENCODE_TABLE = new char[ENCODED_CHARS];

    private static final int BITS_PER_BYTE = 8;

    /**
     * Bit 7 of a byte; when it is set, Java sign-extends the value on a right shift, so the
     * encoder must clear the high bits that get copied in.
     */
    private static final int SIGN_BIT_MASK = 128;

    private static final int BITS_16 = BITS_PER_BYTE * 2;

    private static final int BITS_PER_GROUP = BITS_PER_BYTE * 3;

    private static final int CHARS_PER_UNIT = 4;

    private static final int ASCII_SIZE = 128;

    /**
     * Both tables read this flag, so the encoder and decoder always agree on the two extra
     * symbols.
     */
    private static final boolean IS_URL_SAFE = false;

    static {
        // Every slot starts invalid, so isBase64Char rejects anything that is not assigned below.
        for (int i = 0; i < ASCII_SIZE; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int chr = 'z'; chr >= 'a'; chr--) {
            DECODE_TABLE[chr] = (byte) (chr - 'a' + 26);
        }

        for (int chr = 'Z'; chr >= 'A'; chr--) {
            DECODE_TABLE[chr] = (byte) (chr - 'A');
        }

        for (int chr = '9'; chr >= '0'; chr--) {
            DECODE_TABLE[chr] = (byte) (chr - '0' + 52);
        }
        int chrid = IS_URL_SAFE ? '-' : '+';
        DECODE_TABLE[chrid] = 62;
        chrid = IS_URL_SAFE ? '_' : '/';
        DECODE_TABLE[chrid] = 63;

        for (int h = 0; h <= 25; h++) {
            ENCODE_TABLE[h] = (char) ('A' + h);
        }

        int b = 26;
        for (int s = 0; s <= 25; s++, b++) {
            ENCODE_TABLE[b] = (char) ('a' + s);
        }

        b = 52;
        for (int d = 0; d <= 9; d++, b++) {
            ENCODE_TABLE[b] = (char) ('0' + d);
        }

        ENCODE_TABLE[62] = IS_URL_SAFE ? '-' : '+';
        ENCODE_TABLE[63] = IS_URL_SAFE ? '_' : '/';
    }

    private static final char PAD_CHAR = '=';


    public static String encode(byte[] raw) {
        if (raw == null) {
            return null;
        } else {
            int bits = raw.length * BITS_PER_BYTE;

            if (bits == 0) {
                return "";
            } else {
                // A byte count always leaves a bit remainder of 0, 8 or 16 modulo 24; 8 and 16
                // mean one or two trailing bytes that need the padded branches below.
                int remainder = bits % BITS_PER_GROUP;
                int div = bits / BITS_PER_GROUP;
                int _sv = 0;
                int _s = 0;
                // The output has four characters per started group; for example, 4 bytes give div
                // 1, remainder 8, _c 2, and 8 characters ending in "==".
                int _c = remainder != 0 ? div + 1 : div;
                char encoded[] = new char[_c * 4];
                for (int pread = 0; pread < div; pread++) {
                    int v1 = raw[_sv];
                    _sv++;
                    int v2 = raw[_sv];
                    _sv++;
                    int v3 = raw[_sv];
                    _sv++;
                    // b1, b2 and b3 keep the low 2, 4 and 6 bits of the three bytes, which become
                    // the high parts of characters 2, 3 and 4.
                    byte b1 = (byte) (v1 & 3);
                    byte b2 = (byte) (v2 & 15);
                    byte b3 = (byte) (v3 & 63);
                    // 负数右移后清除符号扩展出的高位
                    byte pos = (v1 & SIGN_BIT_MASK) != 0 ? (byte) (v1 >> 2 ^ 192) : (byte) (v1 >> 2);
                    // For a negative byte such as 0xFF (-1), -1 >> 2 is still -1, and XOR with 192
                    // leaves 0x3F = 63, the correct top six bits; 240 and 252 do the same for
                    // shifts of 4 and 6.
                    byte b4 = (v2 & SIGN_BIT_MASK) != 0 ? (byte) (v2 >> 4 ^ 240) : (byte) (v2 >> 4);
                    byte b5 = (v3 & SIGN_BIT_MASK) != 0 ? (byte) (v3 >> 6 ^ 252) : (byte) (v3 >> 6);
                    // Worked example: "Man" (77, 97, 110) gives pos 19 'T', 6 | 1<<4 = 22 'W',
                    // 1<<2 | 1 = 5 'F' and 110 & 63 = 46 'u', so the output is "TWFu".
                    encoded[_s] = ENCODE_TABLE[pos];
                    _s++;
                    encoded[_s] = ENCODE_TABLE[b4 | b1 << 4];
                    _s++;
                    encoded[_s] = ENCODE_TABLE[b2 << 2 | b5];
                    _s++;
                    encoded[_s] = ENCODE_TABLE[b3];
                    _s++;
                }
                // One leftover byte supplies its top 6 bits and then its low 2 bits shifted up by
                // 4. For example, 0x41 gives 16 'Q' and 1<<4 = 16 'Q', followed by two pads:
                // "QQ==".
                if (remainder == BITS_PER_BYTE) {
                    byte b1 = raw[_sv];
                    byte b3 = (byte) (b1 & 3);
                    byte pos = (b1 & SIGN_BIT_MASK) != 0 ? (byte) (b1 >> 2 ^ 192) : (byte) (b1 >> 2);
                    encoded[_s] = ENCODE_TABLE[pos];
                    _s++;
                    encoded[_s] = ENCODE_TABLE[b3 << 4];
                    _s++;
                    encoded[_s] = PAD_CHAR;
                    _s++;
                    encoded[_s] = PAD_CHAR;
                    _s++;
                } else if (remainder == BITS_16) {
                    byte b1 = raw[_sv];
                    byte b2 = raw[_sv + 1];
                    byte b3 = (byte) (b2 & 15);
                    byte b4 = (byte) (b1 & 3);
                    byte pos = (b1 & SIGN_BIT_MASK) != 0 ? (byte) (b1 >> 2 ^ 192) : (byte) (b1 >> 2);
                    byte b5 = (b2 & SIGN_BIT_MASK) != 0 ? (byte) (b2 >> 4 ^ 240) : (byte) (b2 >> 4);
                    encoded[_s] = ENCODE_TABLE[pos];
                    _s++;
                    encoded[_s] = ENCODE_TABLE[b5 | b4 << 4];
                    _s++;
                    encoded[_s] = ENCODE_TABLE[b3 << 2];
                    _s++;
                    encoded[_s] = PAD_CHAR;
                    _s++;
                }
                return new String(encoded);
            }
        }
    }


    /**
     * The range check comes first, so characters at or above 128 never reach the table lookup.
     */
    private static boolean isBase64Char(char chr) {
        return (chr < ASCII_SIZE) && (DECODE_TABLE[chr] != -1);
    }


    private static boolean isWhitespace(char chr) {
        return (chr == ' ') || (chr == '\r') || (chr == '\n') || (chr == '\t');
    }


    private Base64Codec() {
    }


    private static boolean isPad(char chr) {
        return (chr == PAD_CHAR);
    }

    /**
     * Returns null for null input, for a length not divisible by four after whitespace removal,
     * for any character outside the alphabet, or for padding anywhere except the last unit. It
     * returns an empty array when the input is empty or only whitespace.
     */
    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        } else {
            // toCharArray gives a separate array, so stripWhitespace can compact it in place
            // without touching str.
            char code[] = str.toCharArray();
            int value = stripWhitespace(code);
            if (value % CHARS_PER_UNIT != 0) {
                return null;
            }
            int chars = value / CHARS_PER_UNIT;
            if (chars == 0) {
                return new byte[0];
            }
            int cbit;
            int pread = 0;
            int pwrite = 0;
            // The array is sized for full units; the padded paths below copy into a shorter array.
            byte decoded[] = new byte[chars * 3];
            // Every unit except the last must be four alphabet characters; '=' is not in
            // DECODE_TABLE, so padding here makes isBase64Char fail and the method return null.
            for (cbit = 0; cbit < chars - 1; cbit++) {
                char chr1 = code[pread];
                pread++;
                if (!isBase64Char(chr1)) {
                    return null;
                }
                char chr2 = code[pread];
                pread++;
                if (!isBase64Char(chr2)) {
                    return null;
                }
                char chr3 = code[pread];
                pread++;
                if (!isBase64Char(chr3)) {
                    return null;
                }
                char chr4 = code[pread];
                pread++;
                if (!isBase64Char(chr4)) {
                    return null;
                }
                // The casts lose nothing because isBase64Char has already checked that each char
                // is below 128.
                byte byte1 = (byte) chr1;
                byte byte2 = (byte) chr2;
                byte byte3 = (byte) chr3;
                byte byte4 = (byte) chr4;
                byte1 = DECODE_TABLE[byte1];
                byte2 = DECODE_TABLE[byte2];
                byte3 = DECODE_TABLE[byte3];
                byte4 = DECODE_TABLE[byte4];
                // Reassembles 24 bits from four 6-bit values. >> binds tighter than &, so byte3 >>
                // 2 & 15 keeps bits 5-2 of byte3. For "TWFu", byte_3 is 5<<6 | 46 = 366, and the
                // byte cast drops the overflow, giving 110.
                int byte_1 = byte1 << 2 | byte2 >> 4;
                int byte_2 = (byte2 & 15) << 4 | byte3 >> 2 & 15;
                int byte_3 = byte3 << 6 | byte4;
                decoded[pwrite] = (byte) byte_1;
                pwrite++;
                decoded[pwrite] = (byte) byte_2;
                pwrite++;
                decoded[pwrite] = (byte) byte_3;
                pwrite++;
            }

            // The last unit is handled separately because only it may end in padding; its first
            // two characters must be real symbols.
            char chr1 = code[pread];
            pread++;
            if (!isBase64Char(chr1)) {
                return null;
            }
            char chr2 = code[pread];
            pread++;
            if (!isBase64Char(chr2)) {
                return null;
            }
            byte b1 = (byte) chr1;
            byte b2 = (byte) chr2;
            b1 = DECODE_TABLE[b1];
            b2 = DECODE_TABLE[b2];
            char chr3 = code[pread];
            pread++;
            char chr4 = code[pread];
            pread++;
            if ((isBase64Char(chr3)) && (isBase64Char(chr4))) {
                byte b3 = (byte) chr3;
                byte b4 = (byte) chr4;
                b3 = DECODE_TABLE[b3];
                b4 = DECODE_TABLE[b4];
                int byte_1 = b1 << 2 | b2 >> 4;
                int byte_2 = (b2 & 15) << 4 | b3 >> 2 & 15;
                int byte_3 = b3 << 6 | b4;
                decoded[pwrite] = (byte) byte_1;
                pwrite++;
                decoded[pwrite] = (byte) byte_2;
                pwrite++;
                decoded[pwrite] = (byte) byte_3;
                pwrite++;
                return decoded;
            } else if ((isPad(chr3)) && (isPad(chr4))) {

                // With "==", only the top 2 bits of b2 carry data, so non-zero low 4 bits mean a
                // non-canonical encoding and are rejected. "QQ==" gives 16<<2 | 16>>4 = 65, while
                // "QR==" returns null.
                if ((b2 & 15) != 0) {
                    return null;
                } else {
                    // pwrite equals cbit * 3 here, so the single byte lands right after the copied
                    // full units.
                    byte tmp[] = new byte[cbit * 3 + 1];
                    System.arraycopy(decoded, 0, tmp, 0, cbit * 3);
                    byte b_1 = (byte) (b1 << 2 | b2 >> 4);
                    tmp[pwrite] = b_1;

                    return tmp;
                }
            } else if ((isBase64Char(chr3)) && (isPad(chr4))) {

                // Indexing with the char directly stays in range because isBase64Char(chr3) has
                // already passed.
                byte b3 = DECODE_TABLE[chr3];
                // With one pad, the low 2 bits of b3 carry no data and must be zero, or the input
                // is rejected.
                if ((b3 & 3) != 0) {
                    return null;
                } else {
                    byte tmp[] = new byte[cbit * 3 + 2];
                    System.arraycopy(decoded, 0, tmp, 0, cbit * 3);
                    int byte_1 = b1 << 2 | b2 >> 4;
                    int byte_2 = (b2 & 15) << 4 | b3 >> 2 & 15;
                    tmp[pwrite] = (byte) byte_1;
                    pwrite++;
                    tmp[pwrite] = (byte) byte_2;
                    return tmp;
                }
            } else {
                // Reached for "=x" endings and for any other character in the last two positions
                // that is neither a symbol nor a valid pad pair.
                return null;
            }
        }
    }


    /**
     * Shifts every non-whitespace char toward the front of data in order and returns how many were
     * kept; entries past that count keep stale values and must be ignored. Only space, CR, LF and
     * tab count as whitespace.
     */
    private static int stripWhitespace(char data[]) {
        if (data == null) {
            return 0;
        } else {
            int newSize = 0;
            for (int i = 0, k = data.length; i < k; i++) {
                if (!isWhitespace(data[i])) {
                    data[newSize++] = data[i];
                }
            }
            return newSize;
        }
    }

}
