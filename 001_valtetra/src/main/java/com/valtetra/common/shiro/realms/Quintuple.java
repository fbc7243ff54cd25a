/*
 * Holds five values of independent types, set once in the constructor and read back through final
 * getters. It also provides a static reverse helper. That helper XORs each character of a String
 * with one of two fixed keys, alternating from the last character backward, and returns a new
 * String of the same length.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.service.system.anno.ThreadSafe;

/**
 * 提供一个不可变的五元组。
 */
@ThreadSafe
public class Quintuple<A, B, C, D, E>
{
    private final A first;
    private final B second;
    private final C third;
    private final D fourth;
    private final E fifth;

    public Quintuple( A a, B b, C c, D d, E e )
    {
        this.first  = a;
        this.second = b;
        this.third  = c;
        this.fourth = d;
        this.fifth  = e;
    }

    public final A getFirst(){ return first; }
    public final C getThird(){ return third; }
    public final D getFourth(){ return fourth; }
    public final E getFifth(){ return fifth; }
    public final B getSecond(){ return second; }

    /**
     * obj must be a String, or the cast throws; because XOR undoes itself, applying this twice
     * restores the input, and an empty string returns empty.
     */
    public static String reverse( final Object obj )
    {
        //初始
        final String s = (String) obj;

        //获取字符串长度
        final int length = s.length();
        final char[] chars = new char[length];

        //从末尾开始，两个密钥交替使用
        final int lastKey = ( 3 ^ 5 ) << 3 ^ ( 2 ^ 5 );
        final int otherKey = 4 << 4 ^ ( 2 << 2 ^ 1 );

        //从后向前逐字符异或
        int i = length - 1;
        while( i >= 0 )
        {
            chars[i] = (char) ( s.charAt(i) ^ lastKey );
            --i;
            // For an odd-length string the loop ends here after the first character, which then
            // uses lastKey.
            if( i < 0 )
            {
                break;
            }
            chars[i] = (char) ( s.charAt(i) ^ otherKey );
            --i;

        }
        return new String(chars);
    }

}
