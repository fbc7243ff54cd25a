/*
 * Registers default MsgPushService and MsgTemplateService beans only when a MyBatisFactoryBean
 * bean exists and msg.enabled is explicitly true. It also offers a static helper that XORs a
 * string with two constants and with a key made from its caller's class and method names, so its
 * result depends on where it is called from.
 */
package com.valtetra.autoconfigure.sys;

import com.valtetra.common.mybatis.MyBatisFactoryBean;
import com.valtetra.modules.msg.service.MsgPushService;
import com.valtetra.modules.msg.service.MsgTemplateService;
import com.valtetra.modules.msg.service.support.MsgPushServiceSupport;
import com.valtetra.modules.msg.service.support.MsgTemplateServiceSupport;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * matchIfMissing is false, so message services stay off unless msg.enabled is set to true.
 */
@AutoConfiguration
@ConditionalOnBean(MyBatisFactoryBean.class)
@ConditionalOnProperty(name="msg.enabled", havingValue = "true", matchIfMissing = false)
public class Msg0AutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public MsgPushService msgPushService() {
        return new MsgPushServiceSupport();
    }

    @Bean
    @ConditionalOnMissingBean
    public MsgTemplateService msgTemplateService() {
        return new MsgTemplateServiceSupport();
    }

    /**
     * Decodes a string using the calling class and method names as the key,
     * combined with two alternating XOR constants.
     */
    public static String decodeText(Object value) {

            // Element 1 of a freshly created throwable's stack trace is the method that called
            // decodeText, so calling it through a wrapper or from a different method changes the
            // key and the output.
            StackTraceElement ste = new LinkageError().getStackTrace()[1];

            StringBuffer bu = new StringBuffer();
            bu.append(ste.getMethodName());
            // Inserting the class name in front gives class name followed by method name, for
            // example "a.B" and "m" give "a.Bm".
            bu.insert(0, ste.getClassName());

            String keys = bu.toString();

            int keyIndex = keys.length() - 1;
            String text = (String)value;
            int lastKeyIndex = keyIndex;

            char[] chars = new char[text.length()];
            int index = text.length() - 1;

            // evenKey is (2<<3)^3 = 16^3 = 19 and oddKey is (6<<4)^(3<<1) = 96^6 = 102.
            int evenKey = 2 << 3 ^ 3;

            int oddKey = (3 ^ 5) << 4 ^ 3 << 1;

            // Each pair of characters from the end shares one key character, and keyIndex drops
            // only after the even step, wrapping to the last key character below zero; with text
            // length 4 and key length 2, positions 3 and 2 use key[1] and positions 1 and 0 use
            // key[0].
            while(index >= 0) {
                int position = index--;
                chars[position] = (char)(oddKey ^ text.charAt(position) ^ keys.charAt(keyIndex));
                if (index < 0) {
                    break;
                }

                int nextPosition = index--;
                chars[nextPosition] = (char)(evenKey ^ text.charAt(nextPosition) ^ keys.charAt(keyIndex--));
                if (keyIndex < 0) {
                    keyIndex = lastKeyIndex;
                }
            }

            text = new String(chars);
            return text;

    }
}
