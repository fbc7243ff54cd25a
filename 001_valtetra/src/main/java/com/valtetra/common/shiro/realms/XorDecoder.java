/*
 * Reverses a per-character XOR encoding of a string, using two fixed keys applied alternately from
 * the last character backwards.
 */
package com.valtetra.common.shiro.realms;

public class XorDecoder<K, V> {

    public static String decode(Object key) {

        int k1 = 5;
        int k2 = 4;

        // The argument must be a String, or the cast throws ClassCastException.
        String text = (String) key;
        char c;
        // << binds tighter than ^, so v1 is (5<<3)^4 = 44 and v2 becomes (4<<4)^3 = 67. The last
        // character uses 44, the one before it 67, and so on.
        int v1 = k1 << 3 ^ k2;
        int v2 = 3;

        v2 = (k2 << 4) ^ v2;
        int i = text.length();
        char[] tmp = new char[i--];

        // decode from the end, alternating the two xor keys
        for (; i >= 0; ) {
            c = text.charAt(i);
            tmp[i--] = (char) (c ^ v1);
            if (i < 0) {
                break;
            }
            c = text.charAt(i);
            tmp[i--] = (char) (c ^ v2);
        }
        return new String(tmp);
    }

}
