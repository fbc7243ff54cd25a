package com.valtetra.common.utils;

final class Base64Codec {
    /**
     * The size of the encoding table &quot;alphabet&quot;.
     */
    private static final int ALPHABET_SIZE = 64;
    /**
     * Signals that a byte is not part of the encoding alphabet.
     */
    private static final byte INVALID_MARK = -128;
    
    private static final char PAD_CHAR = '=';
    
    private static final int SHIFT_16 = 16;
    
    private static final int TABLE_SIZE = 128;
    /**
     * The table used to decode BitChars.
     */
    private static final byte[] DECODE_TABLE = new byte[TABLE_SIZE];
    
    private static final int BITS_PER_BLOCK = 24;
    
    private static final int CHARS_PER_QUAD = 4;
    
    private static final int BITS_PER_BYTE = 8;

    /* This table is used to map an integer value to an encoding character.
     */
    private static final char[] ENCODE_TABLE;
    
    private static final boolean STRICT = false;
    
	static {
        // Set the invalid characer sentinels in the DECODE_TABLE
        for (int i = 0; i < TABLE_SIZE; i++) {
            DECODE_TABLE[i] = INVALID_MARK;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        ENCODE_TABLE = new char[ALPHABET_SIZE];

        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
	}
	
	
	private Base64Codec() {
	}
	
	/**
	 * Returns whether or not the <code>bChar</code> is within our mapping table.
	 */
	private static boolean isBase64Char(char bChar) {
	    return bChar < 0x80 && (DECODE_TABLE[bChar] != INVALID_MARK);
	}
	
    /**
     * Decodes a String containing characters in the Base64 alphabet.
     *
     * @param encoded A String containing Base64 character data
     * @return a byte array containing binary data, or null if the data is invalid
     */
    public static byte[] decode(String encoded) {
    	if (encoded == null) {
    		return null;
    	}
    	
    	char[] lChars = encoded.toCharArray();
    	
        int lLen = removeWhitespace(lChars);

        if (lLen % CHARS_PER_QUAD != 0) {
        	// should be divisible by four
            return null; 
        }

        int numberQuadruple = (lLen / CHARS_PER_QUAD);

        if (numberQuadruple == 0) {
        	return new byte[0];
        }

        int i0 = 0, i1 = 0, i2 = 0, i3 = 0;
        char b0 = 0, b1 = 0, b2 = 0, b3 = 0;
        byte d0 = 0, d1 = 0, d2 = 0, d3 = 0;
        int dataIndex = 0;
        int encodedIndex = 0;
        int i = 0;

        byte[] decodedData = new byte[(numberQuadruple) * 3];

        for (i = 0; i < numberQuadruple - 1; i++) {

            b0 = lChars[dataIndex++];
            if (!isBase64Char((char) b0)) {
                return null;
            }

            b1 = lChars[dataIndex++];
            if (!isBase64Char((char) b1)) {
                return null;
            }

            b2 = lChars[dataIndex++];
            if (!isBase64Char((char) b2)) {
                return null;
            }

            b3 = lChars[dataIndex++];
            if (!isBase64Char((char) b3)) {
                return null;
            }

            d0 = DECODE_TABLE[b0];
            d1 = DECODE_TABLE[b1];
            d2 = DECODE_TABLE[b2];
            d3 = DECODE_TABLE[b3];

            decodedData[encodedIndex++] = (byte) (d0 << 2 | d1 >> 4);
            decodedData[encodedIndex++] = (byte) (((d1 & 0xF) << 4) | (d2 >> 2 & 0xF));
            decodedData[encodedIndex++] = (byte) (d2 << 6 | d3);
        }

        b0 = lChars[dataIndex++];
        if (!isBase64Char((char) b0)) {
            return null;
        }

        b1 = lChars[dataIndex++];
        if (!isBase64Char((char) b1)) {
            return null;
        }

        d0 = DECODE_TABLE[b0];
        d1 = DECODE_TABLE[b1];

        b2 = lChars[dataIndex++];
        b3 = lChars[dataIndex++];

        if (isBase64Char((char) b2) && isBase64Char((char) b3)) { // No PAD	   
            d2 = DECODE_TABLE[b2];
            d3 = DECODE_TABLE[b3];

            decodedData[encodedIndex++] = (byte) (d0 << 2 | d1 >> 4);
            decodedData[encodedIndex++] = (byte) (((d1 & 0xF) << 4) | (d2 >> 2 & 0xF));
            decodedData[encodedIndex++] = (byte) (d2 << 6 | d3);
        } else {
            if (isPad((char) b2) && isPad((char) b3)) { // In PAD state.	   
                if ((d1 & 0xF) != 0) { // last 4 bits should be zero
                    return null;
                }

                byte[] lTemp = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, lTemp, 0, i * 3);
                lTemp[encodedIndex] = (byte) (d0 << 2 | d1 >> 4);

                return lTemp;
            } else if (isBase64Char((char) b2) && isPad((char) b3)) { //In PAD state.
                d2 = (byte) DECODE_TABLE[b2];
                if ((d2 & 0x3) != 0) { // last 2 bits should be zero
                    return null;
                }

                byte[] lTemp = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, lTemp, 0, i * 3);
                lTemp[encodedIndex++] = (byte) (d0 << 2 | d1 >> 4);
                lTemp[encodedIndex] = (byte) (((d1 & 0xF) << 4) | (d2 >> 2 & 0xF));

                return lTemp;
            } else {
                return null;
            }
        }
        
        return decodedData;
    }
    
    /**
     * Remove whitespace from Base64 data.
     *
     * @param pChars character array to remove whitespace from
     * @return number of &quot;valid&quot; Base64 characters
     */
    private static int removeWhitespace(char[] pChars) {
        int lLen;
        if (pChars == null) {
            return 0;
        }

        // Hold on to the current character.
        // Hold on to the current index of valid characters.
        char lChar = 0;
        int lCharCounter = 0;

        lLen = pChars.length;

        // For every character in the char[]...
        for (int i = 0; i < lLen; i++) {
            lChar = pChars[i];

            // If not whitespace, compact it to the front of the array
            if (!isWhitespace(lChar)) {

                pChars[lCharCounter++] = lChar;
            }
        }
        return lCharCounter;
    }
    
    
    /**
     * Return whether or not the <code>pChar</code> character is base64 whitespace.
     *
     * @param pChar <code>char</code> to test
     * @return <tt>true</tt> if the character is whitespace,
     * <tt>false</tt> otherwise
     */
    private static boolean isWhitespace(char pChar) {
        return pChar == '\n' || pChar == '\r' || pChar == '\t' || pChar == ' ';
    }
    
    /**
     * Returns whether or not the <code>pByte</code> is allowable as a pad character.
     */
    private static boolean isPad(char pByte) {
        return pByte == PAD_CHAR;
    }

    /************** ENCODE SECTION **********************/
    public static String encode(byte[] binaryData) {
    	if (binaryData == null) {
    		return null;
    	}
    	
        int lengthDataBits = binaryData.length * BITS_PER_BYTE;
        if (lengthDataBits == 0) {
            return "";
        }
        
        int fewerThan24bits = lengthDataBits % BITS_PER_BLOCK;
        int numberTriplets = lengthDataBits / BITS_PER_BLOCK;
        int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
        char[] encodedData = null;
        encodedData = new char[numberQuartet * 4];

        byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;

        int encodedIndex = 0;
        int dataIndex = 0;
        int i = 0;

        for (i = 0; i < numberTriplets; i++) {
            b1 = binaryData[dataIndex++];
            b2 = binaryData[dataIndex++];
            b3 = binaryData[dataIndex++];

            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            byte val1 = ((b1 & Byte.MIN_VALUE) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = ((b2 & Byte.MIN_VALUE) == 0) ? (byte) (b2 >> 4)
                    : (byte) ((b2) >> 4 ^ 0xf0);
            byte val3 = ((b3 & Byte.MIN_VALUE) == 0) ? (byte) (b3 >> 6)
                    : (byte) ((b3) >> 6 ^ 0xfc);

            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | val3];
            encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
        }

        // form integral number of 6-bit groups
        if (fewerThan24bits == BITS_PER_BYTE) {
            b1 = binaryData[dataIndex++];
            k = (byte) (b1 & 0x03);
            byte val1 = ((b1 & Byte.MIN_VALUE) == 0) ? (byte) (b1 >> 2)
                    : (byte) ((b1) >> 2 ^ 0xc0);
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
            encodedData[encodedIndex++] = PAD_CHAR;
            encodedData[encodedIndex++] = PAD_CHAR;
        } else {
            if (fewerThan24bits == SHIFT_16) { //2 bytes
                b1 = binaryData[dataIndex];
                b2 = binaryData[dataIndex + 1];
                l = (byte) (b2 & 0x0f);
                k = (byte) (b1 & 0x03);

                byte val1 = ((b1 & Byte.MIN_VALUE) == 0) ? (byte) (b1 >> 2)
                        : (byte) ((b1) >>         2 ^ 0xc0);
                byte val2 = ((b2 & Byte.MIN_VALUE) == 0) ? (byte) (b2 >> 4)
                        : (byte) ((b2) >> 4 ^ 0xf0);

                encodedData[encodedIndex++] = ENCODE_TABLE[val1];
                encodedData[encodedIndex++] = ENCODE_TABLE[val2 | (k << 4)];
                encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
                encodedData[encodedIndex++] = PAD_CHAR;
            }
        }

        return new String(encodedData);
    }
}
